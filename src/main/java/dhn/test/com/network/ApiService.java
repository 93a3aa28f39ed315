/*
 * Declares three form-encoded POST calls for Retrofit, each taking its full target URL per call
 * through @Url and its fields from a map. They differ only in the headers they send and in the
 * Gson-parsed response type.
 */
package dhn.test.com.network;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import dhn.test.android.model.ResponseData;
import dhn.test.android.model.WallpaperResponse;

import java.util.HashMap;

public interface ApiService {

    /**
     * Sends the caller's User-Agent header and ignores the response body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Void> postWithUserAgent(@Url String url, @Header("User-Agent") String userAgent, @FieldMap HashMap<String, String> postData);

    /**
     * The response body is converted to ResponseData by the Gson converter set in ApiClient.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<ResponseData> postForm(@Url String url, @FieldMap HashMap<String, String> postData);

    /**
     * The same form post as postForm, with the response body parsed as WallpaperResponse.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<WallpaperResponse> postFormForResult(@Url String url, @FieldMap HashMap<String, String> postData);

}
