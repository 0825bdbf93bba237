// Stand-in for Android's hidden com.android.internal.http.multipart.MultipartEntity: the only
// member its caller (isullib2 MultipartRequest) uses is writeTo; nothing in the app builds one.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public abstract class MultipartEntity {

    public abstract void writeTo(OutputStream out) throws IOException;
}
