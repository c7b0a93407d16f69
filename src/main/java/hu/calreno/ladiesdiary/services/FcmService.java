/*
 * Receives Firebase Cloud Messaging pushes, shows each as a local notification, and sends
 * refreshed registration tokens to the app's backend. onMessageReceived takes the title from the
 * push's notification part, falling back to the app name. It lets the data payload override the
 * body and picks up a hidden message. It then posts a notification whose tap opens MainActivity
 * carrying both strings. onNewToken passes the token to sendRegistrationToServer, which
 * asynchronously POSTs a one-element JSON array to the tokens endpoint with basic authentication
 * over OkHttp.
 */
package hu.calreno.ladiesdiary.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hu.calreno.ladiesdiary.MainActivity;
import hu.calreno.ladiesdiary.R;
import hu.calreno.ladiesdiary.helpers.NotificationHelper;
import hu.calreno.ladiesdiary.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmService extends FirebaseMessagingService {
    private static final String TAG = FcmService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map becomes a JSONObject so its fields can be read with getString.
        JSONObject jsonObject = new JSONObject(remoteMessage.getData());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = getBaseContext().getResources().getString(R.string.app_name);
        String message = "";
        String hiddenMsg = "";
        if (notification != null) {
            if (notification.getTitle() != null && !notification.getTitle().isEmpty()) {
                title = notification.getTitle();
            }
            if (notification.getBody() != null && !notification.getBody().isEmpty()) {
                message = notification.getBody();
            }
        }
        // getString throws on a missing key, so the order matters. Without "message", the
        // notification body (or the empty string) stays and hiddenmsg is never read. With
        // "message" but no "hiddenmsg", the body is replaced and hiddenMsg stays empty.
        try {
            message = jsonObject.getString("message");
            hiddenMsg = jsonObject.getString("hiddenmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("IntentMessages", "message: "+message+" hiddenMessage: "+ hiddenMsg);

        int icon = R.mipmap.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.mipmap.ic_launcher2;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id created here must equal NOTIFICATION_CHANNEL_ID below, or the builder
            // would target a missing channel on API 26 and later.
            NotificationHelper.createChannel(getBaseContext(), "holgynaptar_push", "Értesítések");
        }

        // Create notification


        String NOTIFICATION_CHANNEL_ID = "holgynaptar_push";


        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(Notification.DEFAULT_SOUND);



        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("hiddenmsg", hiddenMsg);
        // CLEAR_TOP closes activities above an existing MainActivity so it receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT means every push reuses one PendingIntent
            // and replaces its extras with the newest message and hidden message.
            pendingIntent  = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent  = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each push replace the previous push notification instead of adding
        // another.
        notificationManager.notify(0, builder.build());

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Registers the FCM token with the app's backend.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A null token sends nothing.
        if (token != null) {
            Log.i(TAG, "registration id received: " + token);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                jsonObject.put("id", token);
                jsonObject.put("platform", "android");
                // The application name joins a fixed prefix with the locale string resource, so
                // each localized build registers under its own name.
                jsonObject.put("application_name", "holgynaptar_" + getResources().getString(R.string.locale));
                jsonObject.put("version", pInfo.versionCode);


                jsonArray.put(jsonObject);
                Log.d(TAG, "dev token json: " + jsonObject.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String credential = Credentials.basic(NetworkUtil.API_USERNAME, NetworkUtil.API_PASSWORD);
            // The body is the whole array serialized, for example
            // [{"id":token,"platform":"android",...}].
            RequestBody body = RequestBody.create(NetworkUtil.JSON, jsonArray.toString());
            Request request = new Request.Builder()
                    .url(NetworkUtil.BASE_URL + "/tokens")
                    .header("Authorization", credential)
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .build();


            // enqueue runs the call on OkHttp's background threads, so this method returns before
            // the server answers.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, response.message());
                    response.close();
                }


            });

        }
    }
}
