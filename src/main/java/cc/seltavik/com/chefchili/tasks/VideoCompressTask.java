package cc.seltavik.com.chefchili.tasks;

import android.os.AsyncTask;

import cc.seltavik.com.chefchili.utils.videoCompressor.VideoCompressor;

/**
 * Compresses a contribution's video (VideoCompressor) off the main thread and tells the listener:
 * onStart on the thread that executes the task, then onProgress with the percentage done and, at
 * the end, onSuccess or onFailure on the main thread.
 */
public class VideoCompressTask extends AsyncTask<Void, Float, Boolean> {

    private final String inputPath;
    private final String outputPath;
    private final VideoCompressor.CompressionListener listener;

    public VideoCompressTask(String inputPath, String outputPath, VideoCompressor.CompressionListener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return new VideoCompressor(inputPath, outputPath).compress(percent -> publishProgress(percent));
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean compressed) {
        if (compressed) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
