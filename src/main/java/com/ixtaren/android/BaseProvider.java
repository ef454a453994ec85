/*
 * Builds and sends HTTP GET and POST requests and returns each reply as a JsonHolder. BaseProvider
 * stores an access token and lazily creates one inner HttpConnection. That connection reads the
 * token on every request to choose between the client_id/client_secret pair and oauth_token. Each
 * request creates its own DefaultHttpClient and shuts down its connection manager once the body is
 * read or an exception occurs, so no client state carries over between calls. Failures are never
 * thrown to the caller; they come back as a holder created from null.
 */
package com.ixtaren.android;

import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.impl.JsonHolderFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BaseProvider {

    /**
     * May be null; it is read at request time, not copied into the connection, so every request
     * uses the value held here.
     */
    private String accessToken;
    private HttpConnection connection;

    public BaseProvider(String accessToken){

        this.accessToken = accessToken;
    }

    /**
     * Creates the connection on the first call and returns that same instance on every later call.
     */
    public HttpConnection getConnection(){

        if(connection == null){

            connection = new HttpConnection();
        }

        return connection;
    }

    /**
     * A non-static inner class, so each request reads the enclosing provider's accessToken
     * directly.
     */
    public class HttpConnection{

        /**
         * Query order is always "v", then either client_id/client_secret (no token) or
         * oauth_token, then the caller's params in order. Null params are skipped. Returns a null
         * holder (no meta.code) if sending, reading or parsing throws.
         */
        public JsonHolder getMethod(String url,HttpParam... params) {

            // Ensures the encoded query can be appended directly; for example, a url ending in
            // "add" becomes "add?" and then "add?v=…&oauth_token=t".
            url = url.endsWith("?")?(url):(url + "?");

            List<NameValuePair> paramList = new LinkedList<NameValuePair>();

            paramList.add(new BasicNameValuePair("v", "20140617"));

            if(accessToken == null){
                paramList.add(new BasicNameValuePair("client_id","YOUR_CLIENT_ID"));
                paramList.add(new BasicNameValuePair("client_secret","YOUR_CLIENT_SECRET"));
            }else{
                paramList.add(new BasicNameValuePair("oauth_token",accessToken));
            }

            for (int i=0;i<params.length;i++){

                HttpParam param = params[i];

                if(param != null){
                    paramList.add(new BasicNameValuePair(param.getName(),param.getValue()));
                }
            }

            DefaultHttpClient client = createHttpClient();

            // URLEncodedUtils percent-encodes each name and value and joins the pairs with "&";
            // for example, the list v, oauth_token=t, venueId=x gives
            // "v=…&oauth_token=t&venueId=x".
            HttpGet getRequest = new HttpGet(url + URLEncodedUtils.format(paramList, "utf-8"));

            JsonHolder response = null;
            try {

                HttpResponse responseObj = client.execute(getRequest);

                String responseString = EntityUtils.toString(responseObj.getEntity(),"UTF-8");

                // Runs only after the body has been fully read into a string, since the entity's
                // stream depends on this client's connections.
                client.getConnectionManager().shutdown();

                response = JsonHolderFactory.createHolderFromString(responseString);

            } catch (Exception e) {
                e.printStackTrace();
                // Releases the client on the failure path as well, so a request that throws does
                // not leave its connections open.
                client.getConnectionManager().shutdown();
                response = JsonHolderFactory.createHolder(null);
            }

            return response;
        }

        /**
         * Same auth parameters as getMethod, but they go in the URL query while the caller's
         * params go in a UTF-8 form body. Returns a null holder on any exception.
         */
        public JsonHolder postMethod(String url, HttpParam... params){

            url = url.endsWith("?")?(url):(url + "?");

            List<NameValuePair> paramList = new LinkedList<NameValuePair>();

            paramList.add(new BasicNameValuePair("v", "20140617"));

            if(accessToken == null){
                paramList.add(new BasicNameValuePair("client_id","YOUR_CLIENT_ID"));
                paramList.add(new BasicNameValuePair("client_secret","YOUR_CLIENT_SECRET"));
            }else{
                paramList.add(new BasicNameValuePair("oauth_token",accessToken));
            }

            DefaultHttpClient client = createHttpClient();

            // The auth parameters are fixed into the URL here, before paramList is replaced, so
            // they stay in the query and never reach the body.
            HttpPost httpRequest = new HttpPost(url + URLEncodedUtils.format(paramList, "utf-8"));

            // From here on, the list collects only the caller's non-null params, which become the
            // form body.
            paramList = new LinkedList<NameValuePair>();

            for (int i=0;i<params.length;i++){

                HttpParam param = params[i];

                if(param != null){
                    paramList.add(new BasicNameValuePair(param.getName(),param.getValue()));
                }
            }

            JsonHolder response = null;
            try{

                // Kept inside the try block because this UrlEncodedFormEntity constructor declares
                // UnsupportedEncodingException.
                httpRequest.setEntity(new UrlEncodedFormEntity(paramList,"UTF-8"));

                HttpResponse responseObj = client.execute(httpRequest);

                String responseString = EntityUtils.toString(responseObj.getEntity(), "UTF-8");

                client.getConnectionManager().shutdown();

                response = JsonHolderFactory.createHolderFromString(responseString);

            }catch(Exception e){

                e.printStackTrace();
                client.getConnectionManager().shutdown();
                response = JsonHolderFactory.createHolder(null);
            }

            return response;
        }

        /**
         * Returns a new client for each request; the calling method is responsible for shutting
         * down its connection manager.
         */
        private DefaultHttpClient createHttpClient(){

            return new DefaultHttpClient();
        }
    }
}
