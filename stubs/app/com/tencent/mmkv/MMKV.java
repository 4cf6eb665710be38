// Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv): its served AAR needs a native
// library that loads on no JVM. Only what the app calls is here: initialize, which makes the
// store's folder and returns it.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
