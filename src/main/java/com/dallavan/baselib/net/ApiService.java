/*
 * Retrofit interface with two POST methods whose full or relative URL is given per call through
 * @Url. One sends a form-encoded field map. The other sends multipart parts from a map, with the
 * remaining parameters in the query string.
 */
package com.dallavan.baselib.net;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 数据接口
 */

interface ApiService {

    @FormUrlEncoded
    @POST
    Call<String> postForm(@Url String url, @FieldMap Map<String, String> params);

    @Multipart
    @POST
    Call<String> postMultipart(@Url String url, @PartMap Map<String, RequestBody> parts,
                               @QueryMap Map<String, String> params);
}
