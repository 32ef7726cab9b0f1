package com.common.method;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonMethod {
	/**
	 * 文件是否存在  存在True 不存在false
	 * @param file
	 * @return
	 */
	public static boolean fileisExist(File file)
	{
		return file.exists();
	}
	/**
	 * 读取存储到本机文件中的内容
	 * @param filename
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public static String readFile(String filename,Context context) throws IOException
	{
		FileInputStream inStream = context.openFileInput(filename);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();//存储文件
		byte[] buffer = new byte[1024];//设置buffer
		int len = 0;
		while((len=inStream.read(buffer))!=-1)//将读取到的流写入到buffer中
		{
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		byte[] content_byte = outStream.toByteArray();//将流写入array
		String content = new String(content_byte);//转换成string
		return content;//返回文件内容
		
	}
	/**
	 * 将字符串写入本机私有文件
	 * @param fileName
	 * @param write_str
	 * @param context
	 * @throws IOException
	 */
	public static void writeFile(String fileName,String write_str ,Context context) throws IOException{
		
		FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		outStream.write(write_str.getBytes());
		
		outStream.close();
	}
}
