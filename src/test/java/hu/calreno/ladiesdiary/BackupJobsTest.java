/*
 * Drives the app's data screen under Robolectric to check that backups go to Dropbox and Google
 * Drive and come back from them, and that each failure shows its dialog. Dropbox requests reach a
 * FakeDropbox that setUp installs as the HTTP requestor of the shared request config. Drive
 * requests reach FakeDrive because the shadowed AndroidHttp hands out the static drive field, and
 * the shadowed credential returns a fixed token. setUp also clears the cached Dropbox client, the
 * auth result and both popups, and gives the active network internet access. Tests tap a button,
 * confirm its dialog, answer any Google sign-in, then poll until the expected message shows.
 */
package hu.calreno.ladiesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import hu.calreno.ladiesdiary.helpers.IOSdataStructure;
import hu.calreno.ladiesdiary.models.CalendarEntryModel;
import hu.calreno.ladiesdiary.models.DbHelper;
import hu.calreno.ladiesdiary.utils.DropboxClientFactory;
import hu.calreno.ladiesdiary.utils.DropboxRequestConfigFactory;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 52-56 and 72: Dropbox and Google Drive backup from the data screen, and the JSON format. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackupJobsTest.ShadowAndroidHttp.class, BackupJobsTest.ShadowAccountCredential.class})
public class BackupJobsTest {

    // Static because the shadow's static method reads it; setUp replaces it before each test, so
    // files from one test never reach the next.
    static FakeDrive drive;
    // One instance per test object; setUp wires it into the request config, and tests seed and
    // read its files map by Dropbox path.
    private final FakeDropbox dropbox = new FakeDropbox();
    private final Context ctx = AppDriver.context();
    private AppDriver app;

    /** The app's Drive client talks to the fake server instead of the network. */
    @Implements(AndroidHttp.class)
    public static class ShadowAndroidHttp {
        @Implementation
        protected static HttpTransport newCompatibleTransport() {
            // Reads drive at call time, so a Drive client built after setUp talks to that test's
            // FakeDrive.
            return drive;
        }
    }

    /** Google's token service cannot be reached here. */
    @Implements(GoogleAccountCredential.class)
    public static class ShadowAccountCredential {
        @Implementation
        protected String getToken() {
            // FakeDrive never looks at headers, so any fixed string lets requests go out.
            return "token";
        }
    }

    /** Drive v3 files in the appDataFolder, kept in a map by id; uploads use the resumable protocol. */
    static class FakeDrive extends MockHttpTransport {
        /**
         * A LinkedHashMap keeps insertion order, so the listing returns ids in the order they were
         * put; driveImportReadsTheFirstBackup relies on b1 coming before b2.
         */
        final Map<String, String> files = new LinkedHashMap<>();
        /**
         * When set, the content upload answers 500 and stores nothing, which drives the export
         * failure dialog.
         */
        boolean failCreate;
        /**
         * Counter behind generated ids: the first upload is stored as f1, the second as f2.
         */
        int next;

        @Override
        public LowLevelHttpRequest buildRequest(String method, String url) {
            return new MockLowLevelHttpRequest(url) {
                @Override
                public LowLevelHttpResponse execute() throws java.io.IOException {
                    // The last path segment is taken as the file id; for a URL ending in /files it
                    // is the word "files", which marks a list request below.
                    String path = URI.create(url).getPath();
                    String id = path.substring(path.lastIndexOf('/') + 1);
                    MockLowLevelHttpResponse r = new MockLowLevelHttpResponse().setContentType("application/json");
                    // The first request of a resumable upload only gets a Location header; the
                    // client then sends the content to that upload_id URL, which the next branch
                    // stores. The resumable check comes first so the start request is never stored
                    // as content.
                    if (url.contains("uploadType=resumable")) {
                        return r.addHeader("Location", "https://www.googleapis.com/upload/drive/v3/files?upload_id=1");
                    } else if (url.contains("upload_id")) {
                        if (failCreate) return r.setStatusCode(500);
                        // Pre-increment makes the first stored id f1, matching the id returned in
                        // the body.
                        files.put("f" + ++next, getContentAsString());
                        return r.setContent("{\"id\":\"f" + next + "\"}");
                    } else if (method.equals("DELETE")) {
                        files.remove(id);
                        return r.setStatusCode(204);
                    } else if (id.equals("files")) {
                        StringBuilder list = new StringBuilder();
                        // Builds comma-separated objects holding only the ids, with no comma
                        // before the first.
                        for (String f : files.keySet()) list.append(list.length() > 0 ? "," : "").append("{\"id\":\"").append(f).append("\"}");
                        return r.setContent("{\"files\":[" + list + "]}");
                    }
                    // Any other request is a read by id: with alt=media it returns the stored
                    // content, null for an unknown id, otherwise metadata with a fixed name.
                    return r.setContent(url.contains("alt=media") ? files.get(id) : "{\"id\":\"" + id + "\",\"name\":\"LadysDiary.json\"}");
                }
            };
        }
    }

    @Before
    public void setUp() {
        AppDriver.pastFirstUse();
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network reports internet access, as the backup jobs expect a connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        drive = new FakeDrive();
        // Clears the cached Dropbox client so it is built again with this test's request config
        // and stored credential.
        ReflectionHelpers.setStaticField(DropboxClientFactory.class, "sDbxClient", null);
        // Every Dropbox request made through this config goes to this test's FakeDropbox.
        ReflectionHelpers.setStaticField(DropboxRequestConfigFactory.class, "sDbxRequestConfig",
                DbxRequestConfig.newBuilder("test").withHttpRequestor(dropbox).build());
        // Static state from an earlier test would otherwise leak in: a leftover auth result would
        // look like a finished Dropbox link, and an old dialog could satisfy showing().
        AuthActivity.result = null;
        MainActivity.popupdialog = null;
        MainActivity.errorpopup = null;
    }

    private void openDataScreen() {
        app = AppDriver.start();
        // Settings tab first, then the data icon on it.
        app.tap(R.id.maintab02).tap(R.id.ic_data);
    }

    private void confirm(int viewId) {
        app.tap(viewId);
        // Export and import ask for confirmation first; the positive button starts the job.
        AppDriver.pressPositive();
    }

    // Polls up to 300 times, idling the main looper and sleeping 10 ms each time, about three
    // seconds in all, so work outside the main looper can finish; the test fails if the condition
    // still does not hold.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            AppDriver.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean showing(AlertDialog d) {
        return d != null && d.isShowing();
    }

    private void awaitMessage(int res) throws InterruptedException {
        // Requires a showing dialog whose message equals the resource, so an earlier dialog with
        // another message does not end the wait.
        await(() -> showing(AppDriver.dialog()) && ctx.getString(res).equals(AppDriver.dialogMessage()));
    }

    private void storeDropboxCredential() {
        ctx.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit()
                .putString("credential", new DbxCredential("t", -1L, "r", "yourappkey").toString()).commit();
    }

    /** Answers the last started Google sign-in; account null means a failed sign-in. */
    private void signIn(int requestCode, String account) {
        ShadowActivity.IntentForResult started;
        // Skips started activities until one has the wanted request code; if none matches, started
        // becomes null and the test ends with a NullPointerException.
        do started = shadowOf(app.activity).getNextStartedActivityForResult(); while (started.requestCode != requestCode);
        Intent data = new Intent();
        if (account != null)
            data.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(account, "com.google")));
        // A missing account is answered with RESULT_CANCELED, which the tests expect to show the
        // sign-in failure message.
        shadowOf(app.activity).receiveResult(started.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        AppDriver.idle();
    }

    /** One entry and some settings, as the JSON backup holds them. */
    private String backupOfSampleData() throws Exception {
        CalendarEntryModel e = new CalendarEntryModel();
        e.setRegdate("2024-03-05");
        e.setWeight(61.5);
        e.setFirstday(1);
        e.setCmt("note");
        ArrayList<CalendarEntryModel> list = new ArrayList<>();
        list.add(e);
        // Writes the entry and a period length of 31, snapshots them as the backup JSON, then
        // wipes the entries and resets the length to 28, so a restore is visible in both.
        CalendarEntryModel.addAll(ctx, list);
        Settings.setPeriodlength(ctx, 31);
        String json = IOSdataStructure.getData(ctx).toString();
        CalendarEntryModel.deleteAllData(ctx);
        Settings.setPeriodlength(ctx, 28);
        return json;
    }

    private List<CalendarEntryModel> entries() {
        // "1" as the where clause matches every row.
        return DbHelper.getEntriesWhere(ctx, "1");
    }

    @Test
    public void dropboxExportLinksThenUploadsTheJson() throws Exception {
        openDataScreen();
        confirm(R.id.export);
        // With no stored credential, export starts Dropbox's AuthActivity instead of uploading.
        assertEquals(AuthActivity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());

        // The Dropbox app/browser hands back a credential and the activity comes back.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "t")
                .putExtra("UID", "1").putExtra("CONSUMER_KEY", "yourappkey").putExtra("REFRESH_TOKEN", "r").putExtra("EXPIRES_AT", 1L);
        // Cycling the activity back to resumed lets it read AuthActivity.result and carry on with
        // the upload.
        app.controller.pause().stop().restart().resume();
        AppDriver.idle();
        awaitMessage(R.string.LD174);
        // The uploaded file must equal the current data; trim drops any trailing whitespace the
        // upload adds.
        assertEquals(IOSdataStructure.getData(ctx).toString(),
                new String(dropbox.files.get("/ladysdiary.json"), StandardCharsets.UTF_8).trim());

        // A second export with uploads failing must show the failure message instead of success.
        dropbox.failUploads = true;
        confirm(R.id.export);
        awaitMessage(R.string.LD518);
    }

    @Test
    public void dropboxImportRestoresTheJson() throws Exception {
        dropbox.files.put("/ladysdiary.json", backupOfSampleData().getBytes(StandardCharsets.UTF_8));
        storeDropboxCredential();
        openDataScreen();
        confirm(R.id.imprt);
        awaitMessage(R.string.LD177);
        assertEquals("2024-03-05", entries().get(0).getRegdate());
        assertEquals(61.5, entries().get(0).getWeight(), 0);
        assertEquals(31, Settings.getPeriodlength(ctx));

        // a backup whose entry lacks its date fails and leaves the diary as it was
        JSONObject broken = new JSONObject(backupOfSampleData());
        broken.getJSONArray("calendarentries").getJSONObject(0).remove("date");
        dropbox.files.put("/ladysdiary.json", broken.toString().getBytes(StandardCharsets.UTF_8));
        // A local entry made before the broken import; the last assertion shows it survived.
        CalendarEntryModel.addCmt(ctx, 2024, 3, 1, "kept");
        confirm(R.id.imprt);
        awaitMessage(R.string.LD524);
        assertEquals("kept", entries().get(0).getCmt());
    }

    @Test
    public void dropboxImportFallsBackToTheOlderFormats() throws Exception {
        storeDropboxCredential();
        openDataScreen();
        backupOfSampleData();
        Settings.setPeriodlength(ctx, 33);
        CalendarEntryModel e = new CalendarEntryModel();
        e.setRegdate("2023-07-08");
        e.setWeight(58.0);
        CalendarEntryModel next = new CalendarEntryModel();
        next.setRegdate("2023-07-09");
        next.setWeight(59.0);
        next.setCmt("since 2023-07-01");
        ArrayList<CalendarEntryModel> list = new ArrayList<>();
        list.add(e);
        list.add(next);
        CalendarEntryModel.addAll(ctx, list);
        // The CSVs are made by the activity's own export methods from the two entries and a period
        // length of 33.
        dropbox.files.put("/ladysexp1.csv", app.activity.getCalendarDataInCSV().getBytes(StandardCharsets.UTF_8));
        dropbox.files.put("/ladysexp2.csv", app.activity.getUserSettingsInCSV().getBytes(StandardCharsets.UTF_8));
        // Local data is wiped and the length reset, so only the import can bring back 33 and the
        // entries.
        CalendarEntryModel.deleteAllData(ctx);
        Settings.setPeriodlength(ctx, 28);

        confirm(R.id.imprt);
        awaitMessage(R.string.LD177);
        // rows go newest first; a date inside a note does not shift the next row's date
        assertEquals("2023-07-08", entries().get(1).getRegdate());
        assertEquals(58.0, entries().get(1).getWeight(), 0);
        assertEquals("2023-07-09", entries().get(0).getRegdate());
        assertEquals(59.0, entries().get(0).getWeight(), 0);
        assertEquals(33, Settings.getPeriodlength(ctx));

        // an export made with no entries is an empty calendar file
        dropbox.files.put("/ladysexp1.csv", new byte[0]);
        confirm(R.id.imprt);
        awaitMessage(R.string.LD177);

        // Without the settings CSV, the old JSON array of entries replaces the local entries.
        dropbox.files.remove("/ladysexp2.csv");
        JSONObject old = new JSONObject();
        // Every key the old entry format is given, each set to an empty string.
        for (String k : ("bleedingAmount bleedingColor bleedingOdour bleedingTool customBellyInflation customBreastPain "
                + "customBreastStrain customItching customLowerStomachPainLeft customLowerStomachPainRight "
                + "customLowerStomachStrain customSpontVulvalPain customVaginalPain flowAmount flowColor flowConsistency "
                + "flowOdour intercourse temperature").split(" ")) old.put(k, "");
        old.put("date", "2019.03.20").put("pill", "1").put("firstDay", "1").put("note", "old note").put("weight", "60");
        // the second entry lacks its keys and is skipped
        JSONArray oldEntries = new JSONArray().put(old).put(new JSONObject().put("date", "2019.03.21"));
        dropbox.files.put("/ladiesdiary_entries.json", oldEntries.toString().getBytes(StandardCharsets.UTF_8));
        confirm(R.id.imprt);
        awaitMessage(R.string.LD177);
        // Only the full entry is imported, and its dotted date 2019.03.20 comes back as
        // 2019-03-20.
        assertEquals(1, entries().size());
        assertEquals("2019-03-20", entries().get(0).getRegdate());
        assertEquals("old note", entries().get(0).getCmt());
    }

    @Test
    public void failedImportsShowTheErrorDialog() throws Exception {
        storeDropboxCredential();
        openDataScreen();
        // Nothing is stored on Dropbox, so the import fails with the error message.
        confirm(R.id.imprt);
        awaitMessage(R.string.LD524);

        // FakeDrive is empty too, so the Drive import fails with the same message.
        confirm(R.id.imprtdrive);
        signIn(MainActivity.REQUEST_CODE_DRIVE_IMPORT_DATA, "user@example.com");
        awaitMessage(R.string.LD524);
    }

    @Test
    public void driveExportReplacesTheOneBackup() throws Exception {
        // A file already in the folder must be deleted when the export uploads the new one.
        drive.files.put("old", "{}");
        openDataScreen();
        confirm(R.id.exportdrive);
        signIn(MainActivity.REQUEST_CODE_DRIVE_EXPORT_DATA, "user@example.com");
        awaitMessage(R.string.LD174);
        assertEquals(1, drive.files.size());
        assertFalse(drive.files.containsKey("old"));
        assertEquals(IOSdataStructure.getData(ctx).toString(), drive.files.values().iterator().next());
    }

    @Test
    public void driveExportFailuresShowTheirDialogs() throws Exception {
        openDataScreen();
        confirm(R.id.exportdrive);
        // A cancelled sign-in shows LD552 before any upload.
        signIn(MainActivity.REQUEST_CODE_DRIVE_EXPORT_DATA, null);
        awaitMessage(R.string.LD552);

        drive.failCreate = true;
        confirm(R.id.exportdrive);
        signIn(MainActivity.REQUEST_CODE_DRIVE_EXPORT_DATA, "user@example.com");
        awaitMessage(R.string.LD518);
    }

    @Test
    public void driveImportReadsTheFirstBackup() throws Exception {
        drive.files.put("b1", backupOfSampleData());
        drive.files.put("b2", "{}");
        openDataScreen();
        confirm(R.id.imprtdrive);
        signIn(MainActivity.REQUEST_CODE_DRIVE_IMPORT_DATA, "user@example.com");
        awaitMessage(R.string.LD177);
        assertEquals("2024-03-05", entries().get(0).getRegdate());
        assertEquals(31, Settings.getPeriodlength(ctx));
    }

    @Test
    public void autosaveSignsInThenExportsSilentlyAtEachStart() throws Exception {
        openDataScreen();
        app.tap(R.id.autosave);
        // The preference is set by the tap itself, before the dialog is answered.
        assertTrue(Settings.getChoosenPrefBool(ctx, "AUTOSAVE"));
        AppDriver.pressPositive();
        signIn(MainActivity.REQUEST_CODE_DRIVE_SIGNIN, "user@example.com");

        // With autosave on, each start asks for sign-in with the autosave request code and then
        // uploads.
        app = AppDriver.start();
        signIn(MainActivity.REQUEST_CODE_DRIVE_EXPORT_DATA_AUTOSAVE, "user@example.com");
        await(() -> drive.files.size() == 1);
        // Gives any late dialog time to appear before asserting that neither popup shows.
        Thread.sleep(300);
        AppDriver.idle();
        assertFalse(showing(MainActivity.popupdialog) || showing(MainActivity.errorpopup));

        // A failed sign-in at start turns autosave off.
        app = AppDriver.start();
        signIn(MainActivity.REQUEST_CODE_DRIVE_EXPORT_DATA_AUTOSAVE, null);
        awaitMessage(R.string.LD552);
        // The negative button on the sign-in failure dialog is what switches autosave off.
        AppDriver.press(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Settings.getChoosenPrefBool(ctx, "AUTOSAVE"));
    }
}
