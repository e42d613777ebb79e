/*
 * A background-thread base class that hands loaded data, messages or errors to one SmartHolder.
 * Loaders call the deliver*, show* or forwardError methods, and these post a Runnable to a shared
 * Handler. Each Runnable clears the holder's widgets and then calls an empty hook that a subclass
 * overrides. Errors go to showRetry, which makes the retry window tappable and calls the abstract
 * reLoad when it is tapped. The two caches and the Handler are static, so every instance shares
 * them.
 */
package gov.norraren.adapters.recyclerView.Holder;

import android.os.Handler;
import android.text.Html;
import android.view.View;

import gov.norraren.models.Bank;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SmartRecycler extends Thread {
    /**
     * Static, so every SmartRecycler on every thread reads and writes the same map.
     */
    public static HashMap<String, Object> cacheObjectMap = new HashMap<>();
    public static HashMap<String, ArrayList<?>> cacheArrayMap = new HashMap<>();
    /**
     * Created when the class is first loaded and tied to that thread's Looper. The class must
     * therefore first load on a thread that has a Looper, and every post below runs on that
     * thread.
     */
    public static Handler handler = new Handler();
    public SmartHolder holder;

    public SmartRecycler(SmartHolder smartHolder) {
        this.holder = smartHolder;
    }

    public static SmartHolder holderOf(SmartRecycler smartTask) {
        return smartTask.holder;
    }

    public void onArrays(View view, ArrayList<?>... arrayLists) {
        // The screens override the list hook under the name their loader uses; the others stay empty.
        onDataLoaded(view, arrayLists);
        onDataFetched(view, arrayLists);
        onResult(view, arrayLists);
        deliverResults(view, arrayLists);
    }

    public void onDataLoaded(View view, ArrayList<?>... arrayLists) { }
    public void onDataFetched(View view, ArrayList<?>... arrayLists) { }
    public void onResult(View view, ArrayList<?>... arrayLists) { }
    public void deliverResults(View view, ArrayList<?>... arrayLists) { }

    public void onDataList(View view, ArrayList<Bank> arrayList) {
        onLoadDataList(view, arrayList);
    }

    public void onLoadDataList(View view, ArrayList<Bank> arrayList) { }

    public abstract void reLoad();

    /**
     * Runs on the Handler's thread because it changes views. It clears the holder, sets the
     * plain-text message and shows the icon, tap hint and message.
     */
    public void showRetry(String str) {
        holder.remove();
        holder.mRetryMessage.setText(str);
        holder.mRetryWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener removes itself first, so extra taps during a reload cannot start a
                // second reLoad. A later showRetry installs a fresh listener.
                holderOf(SmartRecycler.this).mRetryWindow.setOnClickListener(null);
                holderOf(SmartRecycler.this).mProgressBar.setVisibility(View.VISIBLE);
                holderOf(SmartRecycler.this).mRetryIcon.setVisibility(View.GONE);
                holderOf(SmartRecycler.this).mRetryTap.setVisibility(View.GONE);
                holderOf(SmartRecycler.this).mRetryMessage.setVisibility(View.GONE);
                reLoad();
            }
        });
        holder.mRetryIcon.setVisibility(View.VISIBLE);
        holder.mRetryTap.setVisibility(View.VISIBLE);
        holder.mRetryMessage.setVisibility(View.VISIBLE);
    }

    public void onLoadDataObject(View view, Object obj) {
    }

    /**
     * Can be called from the loading thread. The holder reset and the onDataList hook run later on
     * the Handler's thread, in the order they were posted.
     */
    public void setDataList(final ArrayList<Bank> arrayList) {
        handler.post(new Runnable() {
            public void run() {
                SmartRecycler.holderOf(SmartRecycler.this).remove();
                onDataList(holderOf(SmartRecycler.this).view, arrayList);
            }
        });
    }

    public void setMessage(final String str) {
        handler.post(new Runnable() {
            public void run() {
                SmartRecycler.holderOf(SmartRecycler.this).remove();
                // The message view gets the string parsed as HTML, while onMessage and its hooks
                // receive the raw string.
                holderOf(SmartRecycler.this).mRetryMessage.setText(Html.fromHtml(str));
                holderOf(SmartRecycler.this).mRetryMessage.setVisibility(View.VISIBLE);
                onMessage(holderOf(SmartRecycler.this).view, str);
            }
        });
    }

    /**
     * All three hooks run for every message, whether it reports an empty result or an error; a
     * subclass overrides whichever one it needs.
     */
    public void onMessage(View view, String str) {
        onEmptyResult(view, str);
        onEmptyData(view, str);
        onError(view, str);
    }

    public void onEmptyResult(View view, String str) { }
    public void onEmptyData(View view, String str) { }
    public void onError(View view, String str) { }

    /**
     * The varargs array itself is captured, so onArrays sees the lists as they are when the
     * Runnable runs, not when it was posted.
     */
    public void setArrays(final ArrayList<?>... arrayListArr) {
        handler.post(new Runnable() {
            public void run() {
                SmartRecycler.holderOf(SmartRecycler.this).remove();
                onArrays(holderOf(SmartRecycler.this).view, arrayListArr);
            }
        });
    }

    public void setObject(final Object obj) {
        handler.post(new Runnable() {
            public void run() {
                SmartRecycler.holderOf(SmartRecycler.this).remove();
                onLoadDataObject(holderOf(SmartRecycler.this).view, obj);
            }
        });
    }

    // The names the loaders call: lists, messages and results go through the posting set* methods.
    public void deliverLists(ArrayList<?>... arrayLists) { setArrays(arrayLists); }
    public void deliverList(ArrayList<Bank> arrayList) { setDataList(arrayList); }
    public void deliverMessage(String str) { setMessage(str); }
    public void showStatusMessage(String str) { setMessage(str); }
    /**
     * The boolean is boxed, so onLoadDataObject receives a Boolean object.
     */
    public void deliverResult(boolean ok) { setObject(ok); }
    public void showResult(Object obj) { setObject(obj); }
    // showRetry touches views, so errors are posted like the set* methods.
    public void forwardError(final String str) { handler.post(() -> showRetry(str)); }
    public void showError(String str) { forwardError(str); }
}
