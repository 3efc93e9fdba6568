/*
 * Sends device data and login details to the remote service as JSON POST requests made with
 * OkHttp, each on its own AsyncTask. The four Register methods wrap their argument in an array and
 * start a task that posts the game code, an action name and the given values; nothing is handed
 * back to the caller. getConfiguration joins four config values with '+', and ConnectConfig splits
 * them again, Base64-encodes each, posts them to the login URL and returns the parsed reply. The
 * caller blocks until that reply arrives, and gets null if the request or the parsing fails.
 */
package id.mime.pro.dewavegas2;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection extends AppCompatActivity {

    public String PACKAGE_NAME;

    /**
     * config must hold at least six entries; only indices 2 to 5 are sent, in this order:
     * username, game id, partner, device. For example {"x","y","user","18","p1","dev"} gives
     * "user+18+p1+dev". No value may contain '+', because ConnectConfig splits on it and the
     * fields would shift. An empty last value also leaves too few parts, since split drops
     * trailing empty strings.
     */
    public JSONObject getConfiguration(String[] config) throws ExecutionException, InterruptedException {
        // api login cloud
        String postData = config[2]+"+"+config[3]+"+"+config[4]+"+"+config[5];
        // ConnectConfig reads only the first entry, so "1" and "0" have no effect on the request.
        String[] pData = {postData, "1", "0"};
        // get() blocks the calling thread until doInBackground returns. A failure inside the task
        // surfaces here as ExecutionException, while network or JSON errors are caught in the task
        // and come back as null.
        return new ConnectConfig().execute(pData).get();
    }

    public void RegisterDevice(String deviceId) {
        // Each task reads only the first element, so the two "23" entries are never used.
        String datas[] = {deviceId, "23", "23"};
        new Connection.RegDevice().execute(datas);

    }
    /**
     * data must be "type&id": the part before the first '&' is sent as "devicetype" and the part
     * after it as "deviceid".
     */
    public void RegisterDeviceType(String data) {
        String datas[] = {data, "23", "23"};
        new Connection.RegDevType().execute(datas);

    }
    /**
     * data must be "location&id", sent with action "location".
     */
    public void RegisterDeviceLocation (String data) { // Triggered to register the User Real Location
        String datas[] = {data, "23", "23"};
        new Connection.RegDevLocation().execute(datas);
    }

    /**
     * Takes the same "location&id" shape as RegisterDeviceLocation, but the task posts it with
     * action "gapi".
     */
    public void RegisterAPILocation (String data) { // Triggered to register the User API Location
        String datas[] = {data, "23", "23"};
        new Connection.RegGAPILocation().execute(datas);
    }

    /** Code Begin Reg. Req Token */
    private class RegDevice extends AsyncTask<String,String,String> {
        public Exception exception;
        @Override
        public String doInBackground(String... s) {
            trigger(s[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String feed) {
            super.onPostExecute(feed);

        }
        /* Trigering Posted Data to API Server*/
        private void trigger(String var) {
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject postByLogin = new JSONObject();
                // Posts the raw argument as deviceid, without splitting it, under action
                // "register".
                postByLogin.put("deviceid", var);  // Device ID
                postByLogin.put("code", Constant.GAME_CODE);
                postByLogin.put("action", "register");

                OkHttpClient client = new OkHttpClient();

                RequestBody bodyByLogin = RequestBody.create(JSON, String.valueOf(postByLogin));

                Request requestByLogin = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(bodyByLogin)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is closed unread, and an IOException ends the call without any output.
                Response responseByLogin = client.newCall(requestByLogin).execute();
                responseByLogin.close();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
        }

    }


    /** Code BEGIN Verify Device Type */
    private class RegDevType extends AsyncTask<String,String,String> {
        public Exception exception;
        @Override
        public String doInBackground(String... s) {
            trigger(s[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String feed) {
            super.onPostExecute(feed);

        }
        /* Trigering Posted Data to API Server*/
        private void trigger(String var) {
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject e = new JSONObject();
                // The input must contain '&'. Without it, data[1] throws
                // ArrayIndexOutOfBoundsException, which neither catch handles. With "a&b&c" only
                // "b" is sent as the id and "c" is dropped.
                String[] data = var.split("&");
                String devtyp = data[0];
                String devid = data[1];

                e.put("deviceid", devid);  // Device ID
                e.put("code", Constant.GAME_CODE);
                e.put("devicetype", devtyp);  // Device Type
                e.put("action", "devicetype");
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(JSON, String.valueOf(e));

                Request rg = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                Response rs = client.newCall(rg).execute();
                rs.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException err) {
            }
        }

    }


    /** Code BEGIN Verify Device Location */
    private class RegDevLocation extends AsyncTask<String,String,String> {
        public Exception exception;
        @Override
        public String doInBackground(String... s) {
            trigger(s[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String feed) {
            super.onPostExecute(feed);

        }
        /* Trigering Posted Data to API Server*/
        private void trigger(String var) {
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject e = new JSONObject();
                // Same split rule as RegDevType: an input with no '&' fails at data[1], and
                // anything after a second '&' is dropped.
                String[] data = var.split("&");
                String location = data[0];
                String devid = data[1];

                e.put("deviceid", devid);  // Device ID
                e.put("code", Constant.GAME_CODE);
                e.put("location", location);  // Location
                e.put("action", "location");
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(JSON, String.valueOf(e));

                Request rg = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                Response rs = client.newCall(rg).execute();
                rs.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException err) {
            }
        }

    }

    /** Code BEGIN Verify Device Location */
    private class RegGAPILocation extends AsyncTask<String,String,String> {
        public Exception exception;
        @Override
        public String doInBackground(String... s) {
            trigger(s[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String feed) {
            super.onPostExecute(feed);

        }
        /* Trigering Posted Data to API Server*/
        private void trigger(String var) {
            try {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                JSONObject e = new JSONObject();
                String[] data = var.split("&");
                String location = data[0];
                String devid = data[1];

                e.put("deviceid", devid);  // Device ID
                e.put("code", Constant.GAME_CODE);
                e.put("location", location);  // Location
                // This is the only difference from RegDevLocation: the same deviceid and location
                // fields are posted under action "gapi".
                e.put("action", "gapi");
                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(JSON, String.valueOf(e));

                Request rg = new Request.Builder()
                        .url(Constant.URL_REG_TOKEN)
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                Response rs = client.newCall(rg).execute();
                rs.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException err) {
            }
        }

    }


    private class ConnectConfig extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... data) {
            JSONObject json = null;
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject postby = new JSONObject();
            String login_data = data[0];
            // "\\+" is a regex escape, because a bare "+" is a quantifier; the four parts come
            // back in the order getConfiguration joined them.
            String[] lgn_splt = login_data.split("\\+");
            String username = lgn_splt[0];
            String gameid = lgn_splt[1];
            String partner = lgn_splt[2];
            String device = lgn_splt[3];
            // With Base64.DEFAULT the output ends with a newline and wraps long values, so "user"
            // is sent as "dXNlcg==\n". The server receives that exact text.
            String uname_b64 = Base64.encodeToString(username.getBytes(),Base64.DEFAULT);
            String gid_b64 = Base64.encodeToString(gameid.getBytes(),Base64.DEFAULT);
            String pid_b64 = Base64.encodeToString(partner.getBytes(),Base64.DEFAULT);
            String devid_b64 = Base64.encodeToString(device.getBytes(),Base64.DEFAULT);
            try {
                // The JSON keys do not match the local names: username goes under "package", game
                // id under "usid", partner under "paid" and device under "devid".
                postby.put("package", uname_b64);
            } catch (JSONException j) {
                j.printStackTrace();
            }
            try {
                postby.put("usid", gid_b64);
            } catch (JSONException j) {
                j.printStackTrace();
            }
            try {
                postby.put("paid", pid_b64);
            } catch (JSONException j) {
                j.printStackTrace();
            }
            try {
                postby.put("devid", devid_b64);
            } catch (JSONException j) {
                j.printStackTrace();
            }
            try {
                postby.put("code", Constant.GAME_CODE);
            } catch (JSONException j) {
                j.printStackTrace();
            }


            OkHttpClient client = new OkHttpClient();

            // The body is the JSON text of postby, which has only the keys that were put without
            // error.
            RequestBody body = RequestBody.create(JSON, String.valueOf(postby));

            Log.d("TAG debug postbody", String.valueOf(postby));

            Request rq = new Request.Builder()
                    .url(Constant.URL_LOGIN)
                    .post(body)
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();
            try {
                // try-with-resources closes the response after the body is read. Any status code
                // is parsed, so an error page that is not JSON raises JSONException.
                try (Response r = client.newCall(rq).execute()) {
                    json = new JSONObject(r.body().string());

                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Stays null when the call throws an IOException or the body is not a JSON object;
            // getConfiguration passes that null straight on.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
        }

    }
}
