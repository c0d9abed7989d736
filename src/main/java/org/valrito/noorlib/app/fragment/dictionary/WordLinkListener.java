/*
 * Opens the headword or root page for a dictionary result through an ACTION_VIEW intent started
 * from the fragment's activity. Mode 0 uses the first result's word id, and every other mode uses
 * the id of that result's first root word. A root link does nothing when the result has no roots.
 */
package org.valrito.noorlib.app.fragment.dictionary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.yariksoffice.lingver.Lingver;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.inputmodel.DictionaryResultInputModel;

public final class WordLinkListener implements View.OnClickListener {
    public final int mode;
    public final DictionaryResultCallback parent;
    public final DictionaryResultInputModel model;

    public WordLinkListener(DictionaryResultCallback dialog, DictionaryResultInputModel result, int mode) {
        this.mode = mode;
        this.parent = dialog;
        this.model = result;
    }

    @Override
    public void onClick(View view) {
        // With language fa and word id 12, mode 0 builds the origin followed by "fa/headword/12".
        switch (mode) {
            case 0: {
                Intent intent = new Intent("android.intent.action.VIEW");
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(Origins.of("https://dictionary.example/"));
                urlBuilder.append(Lingver.getInstance().getLanguage());
                urlBuilder.append("/headword/");
                urlBuilder.append(model.getResultList().get(0).getWordId());
                intent.setData(Uri.parse(urlBuilder.toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                parent.fragment.getActivity().startActivity(intent);
                return;
            }
            default: {
                // Mirrors the check in DictionaryResultCallback, so a spell view with no root text
                // ignores taps.
                if (model.getResultList().get(0).getRootWordList() == null
                        || model.getResultList().get(0).getRootWordList().isEmpty()) {
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(Origins.of("https://dictionary.example/"));
                urlBuilder.append(Lingver.getInstance().getLanguage());
                urlBuilder.append("/root/");
                // Only the first root word's id is used, even when the list holds several.
                urlBuilder.append(model.getResultList().get(0).getRootWordList().get(0).getRootId());
                intent.setData(Uri.parse(urlBuilder.toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                parent.fragment.getActivity().startActivity(intent);
            }
        }
    }
}
