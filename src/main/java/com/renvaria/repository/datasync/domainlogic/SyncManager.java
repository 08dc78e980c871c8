/*
 * Holds the process-wide sync entry point created by initialze and hands ECG results on to the
 * server. syncECGData either reads the Smart-T band's last window or asks other bands to measure,
 * then passes the result to uploadEcg. That runs on one background thread: it builds a JSON body,
 * draws a PNG report with drawEcgReport, posts both in one multipart call and, once a media URL
 * comes back, saves a summary through ECGRepository before telling the listener. Whether a sync
 * run is going on lives in the shared DataSyncImpl, not here.
 */
package com.renvaria.repository.datasync.domainlogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.Gson;
import com.renvaria.android.bleabstract.api.BleApi;
import com.renvaria.android.bleabstract.api.BleApiManager;
import com.renvaria.android.bleabstract.bleimpl.SmartTBleApiImpl;
import com.renvaria.android.bleabstract.listeners.DataResultListener;
import com.renvaria.android.bleabstract.request.EcgDataRequest;
import com.renvaria.android.bleabstract.response.BleBaseError;
import com.renvaria.android.bleabstract.response.BleBaseResponse;
import com.renvaria.android.bleabstract.response.ECGResultResponse;
import com.renvaria.coveaccess.CoveApi;
import com.renvaria.coveaccess.ecg.EcgUploadRes;
import com.renvaria.covedb.ecg.entities.EntityECGSummary;
import com.renvaria.repository.datasync.DataSyncImpl;
import com.renvaria.repository.ecg.ECGRepository;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/** Entry to the data sync, set up once by the Application with its DataSyncImpl. */
public class SyncManager {
    /**
     * Replaced on every initialze call.
     */
    private static SyncManager instance;

    private final DataSyncImpl dataSync;
    private final Context context;
    /**
     * One thread runs the uploads one after another in the order they were asked for; being a
     * daemon, it does not keep the process alive.
     */
    private final ExecutorService ecgUploads = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run, "ecg-upload");
        thread.setDaemon(true);
        return thread;
    });

    private SyncManager(DataSyncImpl dataSync, Context context) {
        this.dataSync = dataSync;
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialze(DataSyncImpl dataSync, Context context) {
        instance = new SyncManager(dataSync, context);
    }

    /** Null before initialze. */
    public static SyncManager getInstance() {
        // No lazy creation here; callers depend on initialze having run first.
        return instance;
    }

    public boolean isSyncInProgress() {
        return dataSync.isSyncInProgress();
    }

    /** Forgets the band sync state (the band was removed): no run counts as going on any more. */
    public void clearBleSyncUtilsInstance() {
        // Only resets the shared flag in DataSyncImpl.
        dataSync.setSyncInProgress(false);
    }

    /**
     * One ECG measurement to the server. The result comes from the band: the J1790 measures now
     * (its samples stream to the live ECG LiveData meanwhile); on the Smart-T it is the window
     * that just closed. It is drawn as a report (logo on top, the user's details in metaData's
     * order, the values, the trace, footer at the bottom) and uploaded with its values; the
     * summary, with the report's URL, is saved in ECGRepository before onDataSyncComplete. The
     * band's values win; where it gave none (0) the server's reading is kept. Answers come on a
     * background thread.
     */
    public void syncECGData(LinkedHashMap<String, String> metaData, Bitmap logo, Bitmap footer,
                            SyncCompleteListner listener) {
        BleApi api;
        // Failing to get the band's API is reported through onFailure with the exception's
        // message, and nothing is measured or uploaded.
        try {
            api = BleApiManager.getInstance(context).getBleApi();
        } catch (Exception e) {
            listener.onFailure(e.getMessage());
            return;
        }
        // The Smart-T starts no new measurement; its last stored window is used as it is.
        if (api instanceof SmartTBleApiImpl) {
            ECGResultResponse window = ((SmartTBleApiImpl) api).getEcgResult();
            // The window gets the connected band's address so the upload and the saved summary
            // carry it.
            window.setMMacAddress(api.getMacAddress());
            // A copy of metaData is passed so later changes by the caller cannot alter the report
            // or the upload.
            uploadEcg(window, new LinkedHashMap<>(metaData), logo, footer, listener);
            return;
        }
        api.getData(new EcgDataRequest.Builder().setEnabled(true).build(), new DataResultListener() {
            @Override
            public void onDataResponse(BleBaseResponse response) {
                // Only an ECG result leads to an upload; responses of any other type are ignored
                // here.
                if (response.getResponseData() instanceof ECGResultResponse) {
                    uploadEcg((ECGResultResponse) response.getResponseData(), new LinkedHashMap<>(metaData), logo, footer, listener);
                }
            }

            @Override
            public void onDataError(BleBaseError error) {
                listener.onFailure(error.getErrorMsg());
            }
        });
    }

    private void uploadEcg(ECGResultResponse result, LinkedHashMap<String, String> metaData, Bitmap logo,
                           Bitmap footer, SyncCompleteListner listener) {
        ecgUploads.execute(() -> {
            try {
                // Insertion order is kept, so the keys reach the JSON in this order.
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("startDate", result.getStartDateTime());
                data.put("endDate", result.getEndDateTime());
                data.put("macAddress", result.getMMacAddress());
                data.put("heartRate", result.getHeartRateValue());
                data.put("hrv", result.getHrvValue());
                data.put("highBp", result.getHighBpValue());
                data.put("lowBp", result.getLowBpValue());
                data.put("stress", result.getStressValue());
                // The details go in as a nested JSON object, in the same order the report draws
                // them.
                data.put("metaData", metaData);
                data.put("ecg", result.getQueueEcg());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                drawEcgReport(result, metaData, logo, footer).compress(Bitmap.CompressFormat.PNG, 100, png);
                // execute runs the call synchronously on the upload thread; the JSON goes as the
                // body part and the image as the "report" part.
                Response<EcgUploadRes> answer = CoveApi.getService().postEcgData(CoveApi.getCustomHeaders(),
                        RequestBody.create(new Gson().toJson(data), MediaType.get("application/json")),
                        MultipartBody.Part.createFormData("report", "ecg_report.png",
                                RequestBody.create(png.toByteArray(), MediaType.get("image/png")))).execute();
                EcgUploadRes body = answer.body();
                // A non-2xx answer, an empty body or a missing media URL all count as failure,
                // with the HTTP code in the message.
                if (!answer.isSuccessful() || body == null || body.getMediaURL() == null) {
                    listener.onFailure("ECG upload failed (" + answer.code() + ")");
                    return;
                }
                EntityECGSummary summary = new EntityECGSummary();
                summary.setMacAddress(result.getMMacAddress());
                // Stamped with the time of the upload, not the start of the measurement.
                summary.setTimeStamp(System.currentTimeMillis());
                // For each value the band wins unless it gave 0: a band heart rate of 0 with a
                // server reading of 72 saves 72, while a band reading of 68 saves 68 whatever the
                // server said.
                summary.setHeart_rate(result.getHeartRateValue() != 0 ? result.getHeartRateValue() : body.getHeartRate());
                summary.setHrv_value(result.getHrvValue() != 0 ? result.getHrvValue() : body.getHrv());
                summary.setHigh_bp(result.getHighBpValue() != 0 ? result.getHighBpValue() : body.getHighBp());
                summary.setLow_bp(result.getLowBpValue() != 0 ? result.getLowBpValue() : body.getLowBp());
                summary.setStress(result.getStressValue() != 0 ? result.getStressValue() : body.getStress());
                summary.setMediaURL(body.getMediaURL());
                // Saved before onDataSyncComplete, so a listener reading ECGRepository already
                // finds the new summary.
                ECGRepository.getInstance(context).saveECGSummaryData(summary);
                listener.onDataSyncComplete();
            } catch (Exception e) {
                // Any exception, whether from the network, drawing or saving, ends in onFailure,
                // so no uncaught error reaches the executor.
                listener.onFailure(e.getMessage());
            }
        });
    }

    /** The report: logo, the user's details, the values, the trace (mV, 1000 units each), footer. */
    private Bitmap drawEcgReport(ECGResultResponse result, Map<String, String> metaData, Bitmap logo, Bitmap footer) {
        // Layout in pixels: the report is 1200 wide, each text line takes 40 (also used as the
        // margin), and the trace band is 400 high.
        int width = 1200, line = 40, traceHeight = 400;
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> entry : metaData.entrySet()) lines.add(entry.getKey() + ": " + entry.getValue());
        lines.add("Measured: " + result.getStartDateTime() + " - " + result.getEndDateTime());
        lines.add("Heart rate: " + result.getHeartRateValue() + " bpm   HRV: " + result.getHrvValue() + " ms");
        lines.add("BP: " + result.getHighBpValue() + "/" + result.getLowBpValue() + " mmHg   Stress: " + result.getStressValue());
        // The logo is scaled to a quarter of the report width with its aspect kept: a 400x200 logo
        // gives 200*1200/400/4 = 150 px high; Math.max guards against a zero width.
        int logoHeight = logo != null ? logo.getHeight() * width / Math.max(1, logo.getWidth()) / 4 : 0;
        int footerHeight = footer != null ? footer.getHeight() * width / Math.max(1, footer.getWidth()) / 4 : 0;
        // Height adds logo, one line per text row plus one, the trace band, the footer and two
        // lines of margin: 150 px of logo with three metaData entries (six rows) gives 150 + 280 +
        // 400 + footer + 80.
        int height = logoHeight + line * (lines.size() + 1) + traceHeight + footerHeight + 2 * line;
        Bitmap report = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(report);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The logo sits at the left margin, flush with the top edge.
        if (logo != null) canvas.drawBitmap(Bitmap.createScaledBitmap(logo, width / 4, Math.max(1, logoHeight), true), line, 0, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        // drawText places text on its baseline, so the first row starts one line below the logo.
        int y = logoHeight + line;
        for (String text : lines) {
            canvas.drawText(text, line, y, paint);
            y += line;
        }
        List<Integer> samples = result.getQueueEcg();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        // middle is the centre of the trace band below the last text row; step spreads the samples
        // across the width inside the margins, so 1001 samples are 1120/1000 = 1.12 px apart, and
        // with fewer than two samples nothing is drawn.
        float middle = y + traceHeight / 2f, step = samples.size() > 1 ? (width - 2f * line) / (samples.size() - 1) : 0;
        Integer previous = null;
        for (int i = 0; i < samples.size(); i++) {
            Integer sample = samples.get(i);
            // A null sample leaves a gap: the segments into and out of it are both skipped.
            if (sample != null && previous != null) {
                // The factor 400/4000 maps 1000 units to 100 px, so values between -2000 and +2000
                // fill the band; larger ones run outside it.
                canvas.drawLine(line + (i - 1) * step, middle - previous * traceHeight / 4000f,
                        line + i * step, middle - sample * traceHeight / 4000f, paint);
            }
            previous = sample;
        }
        // The footer is drawn at a quarter width against the right margin, its bottom half a line
        // above the report's lower edge.
        if (footer != null) canvas.drawBitmap(Bitmap.createScaledBitmap(footer, width / 4, Math.max(1, footerHeight), true),
                width - line - width / 4f, height - footerHeight - line / 2f, paint);
        return report;
    }
}
