/*
 * Shows one intro page, a picture and a caption whose resource ids arrive through the fragment's
 * arguments. newInstance packs the two ids into a Bundle, onCreate copies them into the public
 * fields, and onCreateView inflates the page layout, loads the picture through Glide and sets the
 * caption. The framework keeps the arguments when it re-creates a fragment, so the ids come back
 * without the factory being called again.
 */
package org.valrito.noorlib.app.intro.content;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.AndroidResourceSignature;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.signature.ObjectKey;

import java.util.UUID;

import org.valrito.noorlib.R;

public class FragmentIntroPage extends Fragment {
    public int textResId;
    public int drawableResId;

    /**
     * The empty public constructor lets the framework re-create the fragment after rotation or
     * process death; the ids then come from the saved arguments, not from here.
     */
    public FragmentIntroPage() {
    }

    /**
     * Build pages through this factory: the ids are stored as arguments instead of on the fields,
     * so they are restored along with the fragment.
     */
    public static FragmentIntroPage newInstance(int textId, int drawableId) {
        FragmentIntroPage fragment = new FragmentIntroPage();

        // These keys must match the ones onCreate reads back. If they differ, both ids stay 0.
        Bundle args = new Bundle();
        args.putInt("textId", textId);
        args.putInt("drawableId", drawableId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when the fragment was built without newInstance; both fields then keep their
        // default of 0.
        Bundle arg = getArguments();
        if (arg != null) {
            this.textResId = arg.getInt("textId");
            this.drawableResId = getArguments().getInt("drawableId");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackageInfo packageInfo = null;
        View rootView = inflater.inflate(R.layout.fragment_intro_page1, null);
        RequestManager requestManager = Glide.with(getContext());
        // The id is boxed so the Integer overload of load is used, which Glide treats as an
        // Android resource id.
        Integer num = this.drawableResId;
        // as(Drawable.class) makes Glide decode the resource into a Drawable for the ImageView.
        RequestBuilder requestBuilder = requestManager.as(Drawable.class);
        RequestBuilder loadBuilder = requestBuilder.load(num);
        Context context = getContext();

        // Cache signature keyed by the app version code, shared per package name
        String packageName = context.getPackageName();
        Key versionKey = ApplicationVersionSignature.obtain(context);
        if (versionKey == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature", new StringBuilder("Cannot resolve info for").append(context.getPackageName()).toString(),
                        e);
            }
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            versionKey = new ObjectKey(version);
            Key existingKey = ApplicationVersionSignature.obtain(context);
            if (existingKey != null) {
                versionKey = existingKey;
            }
        }
        int nightMode = context.getResources().getConfiguration().uiMode & 0x30;
        // Glide's resource signature ties the cached image to the app version and the current
        // night-mode setting, so an update or theme switch does not reuse an old cached copy.
        Key signature = AndroidResourceSignature.obtain(context);
        // into() starts the load asynchronously, so the image can appear after this method has
        // returned the view.
        loadBuilder.apply(new RequestOptions().signature(signature))
                .into((ImageView) rootView.findViewById(R.id.intro_image));

        ((TextView) rootView.findViewById(R.id.intro_text)).setText(this.textResId);

        return rootView;
    }
}
