package com.dralemex;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The framework's APK signature verifier maps the file into a libcore-only DirectByteBuffer, which
 * the JVM lacks; this reads the same bytes with a FileChannel so the real verification runs.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
	@RealObject
	private Object real;

	@Implementation
	protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size)
			throws IOException {
		FileChannel channel = new FileInputStream((FileDescriptor) ReflectionHelpers.getField(real, "mFd")).getChannel();
		long position = (long) ReflectionHelpers.getField(real, "mFilePosition") + offset;
		ByteBuffer buffer = ByteBuffer.allocate(size);
		while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) > 0) {
		}
		buffer.flip();
		ReflectionHelpers.callInstanceMethod(md, "consume", ClassParameter.from(ByteBuffer.class, buffer));
	}
}
