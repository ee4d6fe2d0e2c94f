/*
 * Stand-in for the XUtil library: the intent that lets the user pick a document of a MIME
 * type.
 */
package com.xuexiang.xutil.app;

import android.content.Intent;

public final class IntentUtils {

    public static Intent getDocumentPickerIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        return intent;
    }
}
