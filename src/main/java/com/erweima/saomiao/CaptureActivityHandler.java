/*
 * An empty final Handler subclass with no message handling.
 */
package com.erweima.saomiao;

import android.os.Handler;

public final class CaptureActivityHandler extends Handler {
}
