/*
 * Static helpers for Android screens and I/O: swapping a form and a progress view with a fade,
 * reading a BufferedReader into one string, replacing a fragment in a container, and fetching a
 * URL's body as text. The helpers share no state.
 */
package com.zensatec.device.global;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    /**
     * form and progress always get opposite visibility, so show=true hides form and shows
     * progress.
     */
    public static void showProgress(Context context, final View form, final View progress, final boolean show) {

        // Visibility is set at once and the fade then runs; the end listener sets the same
        // visibility again after the alpha change.
        showView(form, !show);
        animate(context, form, !show);

        showView(progress, show);
        animate(context, progress, show);
    }

    private static void showView(View view, boolean show) {
        if(show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private static void animate(Context context, final View view, final boolean show) {
        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The animation starts by itself on the next frame. setListener replaces any listener left
        // by an earlier call on this view's animator.
        ViewPropertyAnimator animator = view.animate();

        animator.setDuration(shortAnimTime);

        if(show) {
            animator.alpha(1);
        } else {
            animator.alpha(0);
        }

        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showView(view, show);
            }
        });
    }

    /**
     * Each line gets a trailing newline, so "a\r\nb" comes back as "a\nb\n". An IOException is
     * printed and the text read so far is returned. The reader is not closed here.
     */
    public static String readerToString(BufferedReader reader) {
        StringBuilder text = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                text.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }

    public static void replaceFragment(Activity activity, Fragment fragment, int container, boolean stack) {
        FragmentTransaction transaction = activity
                .getFragmentManager()
                .beginTransaction();

        transaction.replace(container, fragment);
        if(stack) {
            // The back-stack entry is named after the fragment's class, so popBackStack can target
            // it by that name. commit() applies the change asynchronously.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks and decodes it with the default
     * charset. An error status makes getInputStream throw. The stream and the connection are
     * closed however the read ends.
     */
    public static String download(String address) throws Exception
    {
        URL url = new URL(address);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");

        try (InputStream in = urlConnection.getInputStream()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];

            // read may fill less than the buffer, so each pass copies only the first n bytes.
            for(int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                os.write(buffer, 0, n);
            }

            byte[] data = os.toByteArray();
            os.close();

            return new String(data);
        } finally {
            urlConnection.disconnect();
        }
    }

}
