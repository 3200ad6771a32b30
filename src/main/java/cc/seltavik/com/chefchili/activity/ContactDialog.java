/*
 * A bottom sheet that inflates the get_in_touch_dialog layout and wires four rows so that each one
 * opens a fixed social web page through AppUtils.openWebPage. onAttach requires the host context
 * to implement ContactDialogListener and keeps it in listener; the interface declares no methods
 * and nothing here calls it.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.seltavik.com.chefchili.utils.AppUtils;

import com.seltavik.cc.eggs.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ContactDialog extends BottomSheetDialogFragment {
    private ContactDialogListener listener;


    private void openFacebook(View view) {
        AppUtils.openWebPage(getContext(), "https://www.facebook.com/samplepublisher/");
    }

    private void openTwitter(View view) {
        AppUtils.openWebPage(getContext(), "https://twitter.com/SamplePublisher");
    }

    private void openInstagram(View view) {
        AppUtils.openWebPage(getContext(), "https://www.instagram.com/samplepublisher/?hl=en");
    }

    private void openTumblr(View view) {
        AppUtils.openWebPage(getContext(), "https://samplepublisher.tumblr.com/");
    }


    public static ContactDialog newInstance() {
        return new ContactDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time when the host does not implement the interface, and it
            // is rethrown with the host's toString added to the message.
            listener = (ContactDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // sheet container.
        View view = inflater.inflate(R.layout.get_in_touch_dialog, container, false);
        LinearLayout fbBtn = view.findViewById(R.id.fbBtn);
        LinearLayout twitterBtn = view.findViewById(R.id.twitterBtn);
        LinearLayout instaBtn = view.findViewById(R.id.instaBtn);
        LinearLayout tumblrBtn = view.findViewById(R.id.tumblrBtn);
        // The clicked view is passed along but not used by the open methods; getContext() is read
        // at click time, not when the view is built.
        fbBtn.setOnClickListener(v -> openFacebook(v));
        twitterBtn.setOnClickListener(v -> openTwitter(v));
        instaBtn.setOnClickListener(v -> openInstagram(v));
        tumblrBtn.setOnClickListener(v -> openTumblr(v));

        return view;
    }

    public interface ContactDialogListener {

    }
}
