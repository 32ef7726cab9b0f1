/*
 * An empty support-library Fragment with no views or behaviour.
 */
package com.obdelin;

import android.support.v4.app.Fragment;

public class ChatFragment extends Fragment {
}
