/*
 * Offers the user up to three documents plus a planning file in a dialog and starts a background
 * download when a button is pressed. inizializeDocList must run before generateDownloadDialog so
 * the document slots hold a URL and a label. Each click builds a new download task that receives
 * this instance and the activity. downloadStartPDF and downloadCompletePDF look up the bar in the
 * dialog's layout, so they need generateDownloadDialog to have run first, and openFilePDF opens a
 * downloaded file by name from the public Downloads folder.
 */
package com.zalveria.mytonic.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalveria.mytonic.FormaActivity;
import com.zalveria.mytonic.MainActivity;
import com.zalveria.mytonic.R;
import com.zalveria.mytonic.classes.BasicDataClass;
import com.zalveria.mytonic.tasks.AsyncTaskDownloadDoc;
import com.zalveria.mytonic.tasks.AsyncTaskDownloadPlanning;

import java.io.File;
import java.util.List;

public class DocumentDownloader {
    private static final String TAG = "DocDownlad";
    Context context;
    Activity activity;
    /**
     * An empty URL marks a slot with no document; generateDownloadDialog hides the button of every
     * slot whose URL is still empty.
     */
    String pdfUrlFile1 = "";
    String pdfDescFile1="";
    String pdfUrlFile2 = "";
    String pdfDescFile2="";
    String pdfUrlFile3 = "";
    String pdfDescFile3="";
    String planningFile;
    FrameLayout frameLayoutPDF;
    ProgressBar progressBarPDF;
    /**
     * Holds only the task most recently started from the first document button; the dialog's
     * cancel button acts on it.
     */
    public AsyncTaskDownloadDoc mTask;
    public AsyncTaskDownloadPlanning mTaskPl;
    FormaActivity formaActivity;
    List<BasicDataClass> docList;
    MainActivity mainActivity;

    public DocumentDownloader(Activity activity){
        this.activity = activity;
    }

    /**
     * Only the first three entries are used, valore as URL and label as button text. Extra entries
     * are ignored, and slots beyond the list size keep their earlier values; a two-entry list on a
     * fresh instance leaves slot 3 empty and its button hidden. docList must be non-null.
     */
    public void inizializeDocList(List<BasicDataClass> docList){
        this.docList = docList;

        if(docList.size()>0) {
            BasicDataClass prof = docList.get(0);
            pdfUrlFile1 = prof.getValore();
            pdfDescFile1 = prof.getLabel();
        }
        if(docList.size()>1) {
            BasicDataClass prof = docList.get(1);
            pdfUrlFile2 = prof.getValore();
            pdfDescFile2 = prof.getLabel();
        }
        if(docList.size()>2) {
            BasicDataClass prof = docList.get(2);
            pdfUrlFile3 = prof.getValore();
            pdfDescFile3 = prof.getLabel();
        }
    }

    /**
     * Called before inizializeDocList, all three document URLs are still empty, so only the
     * planning button stays visible.
     */
    public void generateDownloadDialog(Context context){
        this.context = context;
        frameLayoutPDF = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.pdfbuttons_alertdialog, null);
        Button btnPlanning = (Button) frameLayoutPDF.findViewById(R.id.buttonPlanning);
        Button buttonPdf1 = (Button) frameLayoutPDF.findViewById(R.id.buttonpdf1);
        Button buttonPdf2 = (Button) frameLayoutPDF.findViewById(R.id.buttonpdf2);
        Button buttonPdf3 = (Button) frameLayoutPDF.findViewById(R.id.buttonpdf3);
        buttonPdf1.setText(pdfDescFile1);
        buttonPdf2.setText(pdfDescFile2);
        buttonPdf3.setText(pdfDescFile3);
        // The planning file name comes from a string resource and serves as both the button text
        // and the task argument.
        planningFile = activity.getBaseContext().getString(R.string.nome_file_planning);
        btnPlanning.setText(planningFile);

        btnPlanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloadManagerAvailable(activity.getBaseContext())) {
                    // From Honeycomb on, execute() runs tasks one at a time on a serial executor;
                    // the thread pool lets this download run alongside others.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mTaskPl = new AsyncTaskDownloadPlanning(DocumentDownloader.this, activity);
                        mTaskPl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,planningFile);
                    } else {
                        mTaskPl = new AsyncTaskDownloadPlanning(DocumentDownloader.this, activity);
                        mTaskPl.execute(planningFile);
                    }
                } else {
                    Toast.makeText(activity.getBaseContext(), R.string.main_toast_downloadpdf_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A listener is attached only when the slot has a URL; otherwise the button is removed
        // from the layout.
        if (!pdfUrlFile1.equals("")){
            buttonPdf1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloadManagerAvailable(activity.getBaseContext())) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mTask = new AsyncTaskDownloadDoc(DocumentDownloader.this, activity);
                            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pdfUrlFile1,pdfDescFile1);
                        } else {
                            mTask = new AsyncTaskDownloadDoc(DocumentDownloader.this, activity);
                            mTask.execute(pdfUrlFile1,pdfDescFile1);
                        }
                    } else {
                        Toast.makeText(activity.getBaseContext(), R.string.main_toast_downloadpdf_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            buttonPdf1.setVisibility(View.GONE);
        }

        if (!pdfUrlFile2.equals("")){
            buttonPdf2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloadManagerAvailable(activity.getBaseContext())) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // Unlike slot 1, this task is not kept in mTask, so the dialog's
                            // cancel button does not reach it.
                            new AsyncTaskDownloadDoc(DocumentDownloader.this,activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pdfUrlFile2,pdfDescFile2);
                        } else {
                            new AsyncTaskDownloadDoc(DocumentDownloader.this,activity).execute(pdfUrlFile2,pdfDescFile2);
                        }
                    } else {
                        Toast.makeText(activity.getBaseContext(), R.string.main_toast_downloadpdf_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            buttonPdf2.setVisibility(View.GONE);
        }

        if (!pdfUrlFile3.equals("")){
            buttonPdf3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDownloadManagerAvailable(activity.getBaseContext())) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new AsyncTaskDownloadDoc(DocumentDownloader.this,activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pdfUrlFile3,pdfDescFile3);
                        } else {
                            new AsyncTaskDownloadDoc(DocumentDownloader.this,activity).execute(pdfUrlFile3,pdfDescFile3);
                        }
                    } else {
                        Toast.makeText(activity.getBaseContext(), R.string.main_toast_downloadpdf_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            buttonPdf3.setVisibility(View.GONE);
        }

        AlertDialog.Builder alertDialogPdf = new AlertDialog.Builder(context);
        alertDialogPdf.setTitle(activity.getBaseContext().getString(R.string.main_alertdial_pdf_title));
        alertDialogPdf.setView(frameLayoutPDF);
        alertDialogPdf.setCancelable(true);
        alertDialogPdf.setNegativeButton(activity.getBaseContext().getString(R.string.main_alertdialog_annulla),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Cancels only the last slot-1 task; mTaskPl and the tasks from slots 2
                        // and 3 keep running.
                        if (mTask != null) {
                            mTask.cancel(true);
                        }
                        dialog.cancel();
                    }
                });
        alertDialogPdf.show();
    }

    public static  boolean isDownloadManagerAvailable(Context context) {
        return true;
    }

    /**
     * Requires frameLayoutPDF from generateDownloadDialog; before that call this line throws a
     * NullPointerException.
     */
    public void downloadStartPDF(){
        Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getString(R.string.main_toast_downloadpdf_start), Toast.LENGTH_SHORT).show();
        progressBarPDF = (ProgressBar) frameLayoutPDF.findViewById(R.id.progressBarPDF);
        progressBarPDF.setVisibility(View.VISIBLE);
    }

    public void downloadCompletePDF(){
        progressBarPDF = (ProgressBar) frameLayoutPDF.findViewById(R.id.progressBarPDF);
        progressBarPDF.setVisibility(View.INVISIBLE);
    }

    public void openFilePDF(String filenamePdf) {
        try {
            Log.d(TAG, "Apro il file "+ filenamePdf);
            // The name is resolved against the public Downloads directory, so filenamePdf must be
            // a bare file name there.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filenamePdf);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // From Lollipop on, the file is shared through a FileProvider whose authority is the
            // package name plus ".provider", with read access granted to the viewer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri pdfUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                // setFlags replaces all earlier flags, so on this path only NO_HISTORY remains,
                // and NEW_TASK and CLEAR_TOP are dropped.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            // Any failure, including no installed app able to show PDFs, sends the user to the
            // store page of a PDF reader, where a store is installed.
            Log.w(TAG, "OpenPdf " + e.toString());
            Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getString(R.string.main_aletrdial_pdf_download_app), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
            // With no store app installed, the error is only logged and nothing else is shown
            // beyond the earlier toast.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Log.w(TAG, "OpenPdf " + e1.toString());
            }
        }
    }

    /**
     * Uses the generic download-error text from resources as the message.
     */
    public void errOpenFilePDF(){
        errOpenFilePDF(activity.getBaseContext().getString(R.string.main_toast_downloadpdf_error));
    }

    public void errOpenFilePDF(String msgError){
        Toast.makeText(activity.getBaseContext(), msgError, Toast.LENGTH_SHORT).show();
    }
}
