package dhn.test.com.network;

import c.b.d;
import c.b.e;
import c.b.i;
import c.b.k;
import c.b.o;
import c.b.x;

import dhn.test.android.model.ResponseData;
import dhn.test.android.model.WallpaperResponse;

import java.util.HashMap;

/**
 * All three calls post URL-encoded form fields with the same fixed content-type header and differ
 * only in the declared response type; postWithUserAgent also sends the caller's User-Agent.
 */
public interface ApiService {

    @e
    @k(a = "Content-Type: application/x-www-form-urlencoded")
    @o
    c.b_2<Void> postWithUserAgent(@x String url, @i(a = "User-Agent") String userAgent, @d HashMap<String, String> postData);

    @e
    @k(a = "Content-Type: application/x-www-form-urlencoded")
    @o
    c.b_2<ResponseData> postForm(@x String url, @d HashMap<String, String> postData);

    @e
    @k(a = "Content-Type: application/x-www-form-urlencoded")
    @o
    c.b_2<WallpaperResponse> postFormForResult(@x String url, @d HashMap<String, String> postData);

}
