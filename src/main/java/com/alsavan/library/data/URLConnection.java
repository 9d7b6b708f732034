/*
 * Sends blocking HTTP requests with Apache HttpClient and returns the reply body as a string. Each
 * of post, put, get and delete copies the caller's header pairs onto the request and runs it on a
 * fresh client from getHttpClient; post and put also attach the JSON as a UTF-8 body when it is
 * non-null. The status code is not examined, so an error reply's body comes back like any other.
 * IOException from connecting or reading reaches the caller.
 */
package com.alsavan.library.data;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class URLConnection {

    /**
     * Milliseconds for both the connect limit and the socket-read limit. Because it is static and
     * mutable, a change applies to every client built afterwards.
     */
    public static int DEFAULT_TIMEOUT = 45000;

    public String post(String url, JSONObject postData, List<NameValuePair> headerParams) throws IOException {
        HttpClient client = getHttpClient();
        HttpPost post = new HttpPost(url);

        // headerParams must not be null; pass an empty list for no headers. setHeader replaces an
        // earlier header of the same name, so the last pair with that name wins.
        for (NameValuePair pair : headerParams) {
            post.setHeader(pair.getName(), pair.getValue());
        }

        // A null postData sends no body at all; otherwise the JSON's toString text is encoded as
        // UTF-8.
        if (postData != null) {
            StringEntity se = new StringEntity(postData.toString(), "UTF-8");
            post.setEntity(se);
        }

        HttpResponse response = client.execute(post);
        HttpEntity responseEntity = response.getEntity();
        // UTF-8 when the response declares no charset, as in get and delete; no content is empty.
        return responseEntity == null ? "" : EntityUtils.toString(responseEntity, "UTF-8");
    }

    public String put(String url, JSONObject postData, List<NameValuePair> headerParams) throws IOException {
        HttpClient client = getHttpClient();
        HttpPut put = new HttpPut(url);
        for (NameValuePair pair : headerParams) {
            put.setHeader(pair.getName(), pair.getValue());
        }
        if (postData != null) {
            put.setEntity(new StringEntity(postData.toString(), "UTF-8"));
        }

        HttpResponse response = client.execute(put);
        HttpEntity responseEntity = response.getEntity();
        return responseEntity == null ? "" : EntityUtils.toString(responseEntity, "UTF-8");
    }

    public String get(String url, List<NameValuePair> headerParams) throws IOException {
        HttpClient client = getHttpClient();
        HttpGet request = new HttpGet(url);
        for (NameValuePair pair : headerParams) {
            request.setHeader(pair.getName(), pair.getValue());
        }

        HttpResponse response = client.execute(request);

        return  response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(),"UTF-8");
        
    }

    public String delete(String url, List<NameValuePair> headerParams) throws IOException {
        HttpClient client = getHttpClient();
        HttpDelete request = new HttpDelete(url);
        for (NameValuePair pair : headerParams) {
            request.setHeader(pair.getName(), pair.getValue());
        }

        HttpResponse response = client.execute(request);
        // A no-content answer has no entity: an empty body.
        return  response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(),"UTF-8");
    }
    
    /**
     * Builds a new client for every request, nothing pooled across calls. DEFAULT_TIMEOUT (45000
     * ms) bounds both the wait to connect and the longest silence between received data.
     */
    private HttpClient getHttpClient() {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_TIMEOUT);

        return new DefaultHttpClient(httpParameters);
    }

}
