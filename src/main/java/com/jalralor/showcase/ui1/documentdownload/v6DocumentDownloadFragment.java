/*
 * Lists downloadable documents for the current show from the local database, and on a tap
 * downloads the chosen file into the public Downloads folder and opens it with an app the user
 * picks. onCreateView turns the netCode argument into the subtype that getDocumentList filters on,
 * and onViewCreated loads that list into an adapter that reports taps to onItemClick. A tap
 * requests storage permission, fills in path, extension and URL through preProcessDocObject,
 * checks connectivity and runs DownloadDocAsyncTask. That task treats an existing file as already
 * downloaded, saves the response body otherwise, and then opens the file through a FileProvider
 * URI or shows an error dialog.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StringHelper;
import com.jalralor.showcase.webservices.type.DocumentWebservices;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class v6DocumentDownloadFragment extends BottomNavLinkedFragment implements v6DocumentDownloadAdapter.onItemClickCallBack {

    /**
     * Set in onAttach or, failing that, in onCreate; used for database, webservice and dialog
     * calls, so those need the fragment attached.
     */
    private Activity activity;

    private RecyclerView documentsRecyclerView;

    private RxPermissions rxPermissions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; otherwise onCreate falls back to getActivity().
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_document_download, container, false);

        documentsRecyclerView = view.findViewById(R.id.rv_documents);

        // Recreated with every view, bound to this fragment for the download permission request.
        rxPermissions = new RxPermissions(this);

        // getArguments() must be present. A missing key reads as 0, which, like any unlisted code,
        // falls to default and leaves subtype at its previous value, 0 on a new fragment. Example:
        // 23 sets subtype 9, so the query keeps rows with sub_type = 9.
        int netCode = getArguments().getInt("EXTAR_NETCODE");

        switch (netCode){
            case 22:
                subtype = 3;
                break;

            case 23:
                subtype = 9;
                break;

            case 44:
                subtype = 10;
                break;

                default:
                    break;
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        documentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        documentsRecyclerView.addItemDecoration(new DividerItemDecoration(documentsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        v6DocumentDownloadAdapter documentAdapter = new v6DocumentDownloadAdapter(activity);

        documentAdapter.setOnItemClickCallBack(this);

        documentsRecyclerView.setAdapter(documentAdapter);

        // Runs after onCreateView, so subtype is already set; the query runs synchronously while
        // the view is created.
        documentAdapter.updateData(getDocumentList());
    }

    public List<DocumentDownload> getDocumentList(){
        Cursor cursor = null;

        // The show key goes in as a quoted literal and subtype as a bare number; the four selected
        // columns must match the names read with getColumnIndexOrThrow below.
        String queryString =
                "select sup_mast.key_id, sup_mast.title,"
                        + " sup_mast.custom_text3, sup_mast.updated from "
                        + "SHOW_DB"
                        + "." + "sup_mast"
                        + " Where sup_mast.show_id = '"
                        + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey()
                        + "' and sup_mast.active = 1 and sup_mast.type = 991"
                        + " and status = 3"
                        + " and sup_mast.sub_type = " + subtype + " Order by sup_mast.display_order";

        List<DocumentDownload> docs = new ArrayList<>();

        try {

            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(queryString, null);

            // No rows yields an empty list. An exception is logged and the rows read so far are
            // returned, and the finally block always closes the cursor.
            if (cursor.getCount() != 0) {

                if (cursor.moveToFirst()) {
                    do {
                        String docsKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                        String docsTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String docsFileInfo = cursor.getString(cursor.getColumnIndexOrThrow("custom_text3"));
                        String docsDate = cursor.getString(cursor.getColumnIndexOrThrow("updated"));

                        DocumentDownload doc = new DocumentDownload();
                        doc.setDocsKey(docsKey);
                        doc.setDocsTitle(docsTitle);
                        doc.setDocsFileInfo(docsFileInfo);
                        doc.setDocsDate(docsDate);

                        docs.add(doc);

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null, so updateData always gets a list.
        return docs;
    }

    @Override
    public void onItemClick(final DocumentDownload documentDownload) {
        // If permission is denied the tap does nothing.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            DocumentDownload mDocument = preProcessDocObject(documentDownload);
                            // preProcessDocObject returns null for an empty key or when the
                            // document's file or address cannot be worked out.
                            if (mDocument != null) {
                                if (InternetHelper.isInternetAccessible(activity)) {
                                    // Passes false for addToMyDoc; the task's activity comes from
                                    // getActivity(), not the field.
                                    new DownloadDocAsyncTask(getActivity(), mDocument, false).execute();
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setTitle("Error")
                                            .setMessage("No internet connectivity detected. Please make sure"
                                                    + " you have internet access and try again")
                                            .setPositiveButton(android.R.string.ok, null)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Defaults to 0 and is set in onCreateView before getDocumentList reads it.
     */
    int subtype;

    /**
     * Fills in the extension, target path and URL. If the extension lookup or webservice call
     * throws, the exception is logged and null is returned.
     */
    public DocumentDownload preProcessDocObject(DocumentDownload documentDownload){
        // TextUtils.isEmpty also treats a null key as empty.
        if (TextUtils.isEmpty(documentDownload.getDocsKey())){
            return null;
        }
        try {
            // If either lookup throws, none of the three fields below is set and null is returned.
            String docsExtension = StringHelper.getExtension(documentDownload.getDocsFileInfo());
            String webserviceResponse = DocumentWebservices.getInstance(activity.getApplicationContext()).getDocumentUrl(documentDownload.getDocsKey());

            documentDownload.setDocsFilePath(getDocsFilePath(documentDownload + "." + docsExtension));
            documentDownload.setDocsExtension(docsExtension);
            documentDownload.setDocsUrl(webserviceResponse);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return documentDownload;

    }



    /**
     * Builds the full target path, for example the public Downloads directory followed by the
     * separator and "report.pdf".
     */
    private String getDocsFilePath(String fileName) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + fileName;
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadDocAsyncTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;
        private int subtype = 1;
        private String url;
        private String docKey;
        private File fileLocation;
        private Activity activity;

        private Context context;
        private boolean addToMyDoc;

        public DownloadDocAsyncTask(Activity activity, String docUrl, File fileLocation, boolean addToMyDoc, String docKey) {
            // The address is stored with Domain.prefixHTTPS already applied.
            url = Domain.prefixHTTPS(docUrl);
            this.fileLocation = fileLocation;
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.addToMyDoc = addToMyDoc;
            this.docKey = docKey;
        }

        public DownloadDocAsyncTask(Activity activity, DocumentDownload documentDownload, boolean addToMyDoc) {
            // getDocsFilePath() must not be null, or the File constructor throws
            // NullPointerException, so the document needs to have passed through
            // preProcessDocObject.
            this(activity, documentDownload.getDocsUrl(), new File(documentDownload.getDocsFilePath()), addToMyDoc, documentDownload.getDocsKey());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading Document");
            // Cancelling the dialog only hides it; the download keeps running because the task is
            // never cancelled.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // An existing file counts as success, so tapping an already downloaded document opens
            // the saved copy without a request.
            if (fileLocation.exists()) {
                return true;
            }

            ResponseBody body = null;
            try {
                OkHttpClient client = new OkHttpClient();
                String finalUrl = InternetHelper.getFinalUrl(url);
                // make sure the resolved URL carries the https prefix
                URL mURL = new URL(Domain.prefixHTTPS(Domain.prefixHTTPS(finalUrl)));
                Request request = new Request.Builder().url(mURL).build();
                // Blocking call, allowed here because doInBackground runs on a worker thread.
                Response response = client.newCall(request).execute();
                body = response.body();
                // An error status such as not found saves nothing and shows the error dialog.
                if (!response.isSuccessful()) {
                    return false;
                }

                // Any exception while requesting or writing returns false, which shows the error
                // dialog in onPostExecute. A partly written file is removed, so the next tap
                // downloads it again.
                BufferedSink sink = Okio.buffer(Okio.sink(fileLocation));
                // Streams the whole body into the file.
                sink.writeAll(body.source());
                sink.close();

            } catch (Exception e) {
                e.printStackTrace();
                fileLocation.delete();
                return false;

            } finally {
                // Runs on every exit, including the early false return for an error status, so the
                // response body is always released.
                if (body != null) {
                    body.close();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage("downloading.....");
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Closes the progress dialog before either outcome is shown.
            progressDialog.dismiss();
            if (result) {
                User user=new User(context);
                user.isLoggedIn();
                openDoc();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("Error occurred while downloading... \nPlease try again later")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        }

        private void openDoc() {

            Uri uri = Uri.fromFile(fileLocation);
            // The extension comes from the file URI and maps to a MIME type, for example "pdf" to
            // "application/pdf"; an unknown extension gives null.
            String tempFileExtensionString = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String tempMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(tempFileExtensionString);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A content URI is needed to share the file with other apps. getUriForFile throws
            // IllegalArgumentException if the file lies outside the paths configured for that
            // authority.
            Uri tempUri = FileProvider.getUriForFile(activity, "com.jalralor.VPPPARIV.provider", fileLocation);

            intent.setDataAndType(tempUri, tempMimeType);
            // The read grant lets the chosen app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser appears on every open, even if a default app is set.
            Intent chooser = Intent.createChooser(intent, "Choose an application to open with:");
            activity.startActivity(chooser);
        }
    }
}
