/*
 * Loads JSON from files, or from URLs via CachedLoader, and posts form or multipart data over
 * HTTP, parsing each response body as a JSONObject. Every path passes bytes through
 * convertStreamToString, which decodes UTF-8, before org.json parses the text. Each posting method
 * builds a fresh DefaultHttpClient with TIMEOUT as both connect and read limit. It runs one
 * request and then shuts that client's connection manager down, so the calls share no connection
 * state.
 */
package br.com.cyrorel.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Value in milliseconds, used as both the connection and the socket timeout. One post can wait
     * up to 30 s to connect and up to 30 s between pieces of received data.
     */
    public static final int TIMEOUT = 30000;

    /**
     * Reads the whole stream as UTF-8 text. The caller keeps ownership and must close the stream,
     * as every caller here does right after the read.
     */
    public static String convertStreamToString(InputStream is)
            throws IOException {
        String retval;
        StringWriter sw = new StringWriter();
        IOUtils.copy(is, sw, "UTF-8");
        retval = sw.toString();
        sw.close();

        return retval;

    }

    /**
     * Text comes through requestJsonData, so a body that is not a JSON array throws JSONException.
     */
    public static JSONArray requestJsonArray(String url) throws IOException,
            JSONException {
        return new JSONArray(requestJsonData(url));
    }

    /**
     * Same path as requestJsonArray, but the text must parse as a single JSON object.
     */
    public static JSONObject requestJsonObject(String url) throws IOException,
            JSONException {
        return new JSONObject(requestJsonData(url));
    }

    /**
     * Reads the whole file before parsing, so an empty file or non-object text makes JSONObject
     * throw JSONException.
     */
    public static JSONObject readJSONObject(File file) throws IOException,
            JSONException {
        FileInputStream fis = new FileInputStream(file);
        String ret = convertStreamToString(fis);
        fis.close();

        return new JSONObject(ret);
    }

    /**
     * Same as readJSONObject, but the file must hold a JSON array.
     */
    public static JSONArray readJSONArray(File file) throws IOException,
            JSONException {
        FileInputStream fis = new FileInputStream(file);
        String ret = convertStreamToString(fis);
        fis.close();

        return new JSONArray(ret);
    }

    /**
     * The text is read from whatever file CachedLoader.getInstance().getFile returns for the url,
     * not from an HTTP request made here. A nonexistent file raises FileNotFoundException.
     */
    private static String requestJsonData(String url) throws IOException {
        File file = CachedLoader.getInstance().getFile(url);
        FileInputStream fis = new FileInputStream(file);
        String ret = convertStreamToString(fis);
        fis.close();

        return ret;
    }

    /**
     * Multipart upload with a fixed action and a user id. It is an instance method, so callers
     * need a JsonHelper object, unlike the static readers.
     */
    @Deprecated
    public JSONObject sendImageData(String url, int usuario, File f) throws IOException, JSONException {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpPostRequest = new HttpPost(url);
        MultipartEntity mpEntity = new MultipartEntity();
        // Part names a, uid and file make up the whole request, with the action always set to
        // setimg.
        mpEntity.addPart("a", new StringBody("setimg"));
        mpEntity.addPart("uid", new StringBody(String.valueOf(usuario)));
        mpEntity.addPart("file", new FileBody(f));

        httpPostRequest.setEntity(mpEntity);

        HttpResponse getResponse = httpClient.execute(httpPostRequest);
        HttpEntity entity = getResponse.getEntity();

        JSONObject retval = null;
        // A response with no body returns null rather than throwing. A body that is not a JSON
        // object throws JSONException.
        if (entity != null) {
            InputStream instream = entity.getContent();
            String resultString = convertStreamToString(instream);

            instream.close();

            retval = new JSONObject(resultString);
        }
        // Each call creates its own client, so this shutdown closes only this request's
        // connections.
        httpClient.getConnectionManager().shutdown();

        return retval;
    }

    /**
     * General multipart upload: each params entry becomes a UTF-8 text part, followed by the file
     * under the part name file.
     */
    public JSONObject postImageData(String url, HashMap<String, String> params, File f) throws
            ClientProtocolException, IOException, JSONException {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpPostRequest = new HttpPost(url);
        MultipartEntity mpEntity = new MultipartEntity();
        // Map iteration order sets the part order. A params key named file adds a second part with
        // that name.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
        }
        mpEntity.addPart("file", new FileBody(f));

        httpPostRequest.setEntity(mpEntity);

        HttpResponse getResponse = httpClient.execute(httpPostRequest);
        HttpEntity entity = getResponse.getEntity();

        JSONObject retval = null;
        if (entity != null) {
            InputStream instream = entity.getContent();
            String resultString = convertStreamToString(instream);

            instream.close();

            retval = new JSONObject(resultString);
        }
        httpClient.getConnectionManager().shutdown();

        return retval;
    }

    /**
     * Form-encoded post of four fields: a=act, json=the serialized object, uid=usuario and
     * v=versao. For example, usuario 7 sends uid=7.
     */
    public JSONObject sendJsonData(String url, String act, int usuario, String versao, JSONObject j)
            throws IOException, JSONException {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpPost httpPostRequest = new HttpPost(url);

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("a", act));
        nameValuePairs.add(new BasicNameValuePair("json", j.toString()));
        nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(usuario)));
        nameValuePairs.add(new BasicNameValuePair("v", versao));

        // UTF-8 is passed explicitly so that non-ASCII characters in the JSON text are
        // percent-encoded as UTF-8 bytes.
        httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        HttpResponse getResponse = httpClient.execute(httpPostRequest);
        HttpEntity entity = getResponse.getEntity();

        JSONObject retval = null;
        if (entity != null) {
            InputStream instream = entity.getContent();
            String resultString = convertStreamToString(instream);

            instream.close();

            retval = new JSONObject(resultString);
        }
        httpClient.getConnectionManager().shutdown();

        return retval;
    }
}
