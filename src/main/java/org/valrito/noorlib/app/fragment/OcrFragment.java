/*
 * Lets the user search for similar text, either by typing a passage or by taking or picking a
 * photo, cropping it and uploading it for OCR. onViewCreated wires the controls, with
 * OcrClickListener numbered from DEFAULT_STATE. Camera and gallery results pass through
 * onActivityResult into the crop screen, whose result sets imageUri and stores its path under
 * last_uri for onResume. An upload runs through Searcher and ends in an OcrResultReadyEvent on the
 * EventBus. A positive timestamp in that event is saved as OCR_REQUEST_ID, which onViewCreated
 * later uses to check for results and reveal ocrResultView.
 */
package org.valrito.noorlib.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import app.listeners.FragmentEditorActionListener;
import app.listeners.OcrClickListener;
import app.listeners.OcrSimilarityClickListener;

import org.valrito.android.widget.TextViewEx;
import org.valrito.coach_mark.CoachMarkItem;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.OcrResultReadyEvent;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OcrFragment extends Fragment {

    public static final int DEFAULT_STATE = 0;

    public EditText inputText;
    public NoorCoachMark coachMark;
    public TextViewEx similarityText;
    public TextViewEx ocrSimilarity;
    public FrameLayout progressLayout;
    public ImageView inputImage;
    /**
     * Cropped image to upload; while it is non-null, startSearch uploads it and ignores the typed
     * text. onResume restores it from last_uri only if it is still null.
     */
    public Uri imageUri;
    public Button launchButton;

    /**
     * Stays hidden unless a stored OCR request id returns at least one result.
     */
    public TextView ocrResultView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        inputText = view.findViewById(R.id.input_text);
        inputText.setImeOptions(3);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        ViewGroup ocrInputFrame = view.findViewById(R.id.ocr_input_frame);
        similarityText = view.findViewById(R.id.txt_similarity);
        similarityText.setSelected(true);
        ocrSimilarity = view.findViewById(R.id.ocr_similarity);
        // Each OcrClickListener gets its own state number: 0 for the similarity text, 1 for
        // ocrSimilarity, 2 for clear, 3 for paste and 4 for launch.
        similarityText.setOnClickListener(new OcrClickListener(this, DEFAULT_STATE));
        ocrSimilarity.setOnClickListener(new OcrClickListener(this, DEFAULT_STATE + 1));
        inputImage = view.findViewById(R.id.input_image);
        ImageButton clearInput = view.findViewById(R.id.clean_input);
        clearInput.setOnClickListener(new OcrClickListener(this, DEFAULT_STATE + 2));

        ImageButton paste = view.findViewById(R.id.clipboard_paste);
        paste.setOnClickListener(new OcrClickListener(this, DEFAULT_STATE + 3));
        progressLayout = view.findViewById(R.id.launch_progress_layout);
        launchButton = view.findViewById(R.id.launch);
        launchButton.setOnClickListener(new OcrClickListener(this, DEFAULT_STATE + 4));
        inputText.setOnEditorActionListener(new FragmentEditorActionListener(1, this));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Uses the same threshold as startSearch. At 10 characters or fewer only the
                // disabled background is swapped in; the button itself is never disabled, and
                // startSearch rejects such input with a toast.
                if (editable.length() <= 10) {
                    launchButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ocr_result_btn_disabled));
                } else {
                    launchButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ocr_result_btn));
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
        });
        // The coach mark is anchored to the activity's main_root view and gets hints for the
        // launch button and the similarity view; onStart displays it.
        coachMark = new NoorCoachMark(requireActivity(), requireActivity().getWindow().getDecorView().findViewById(R.id.main_root), NoorCoachMark.Type.SHOW_ALL);
        coachMark.addItem(launchButton, new CoachMarkItem(1, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_1)));
        coachMark.addItem(ocrSimilarity, new CoachMarkItem(2, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_2)));

        ocrResultView = view.findViewById(R.id.txt_ocr_result);
        ocrResultView.setVisibility(View.GONE);
        long requestId = 0L;
        Configuration configuration = Configuration.getInstance();
        try {
            requestId = configuration.preferences.getLong(ConfigKey.OCR_REQUEST_ID.getKey(), 0L);
        } catch (Exception e) {
            // an unreadable id counts as no pending request
        }
        // Only a positive id, saved by onMessageEvent after an upload, triggers a check. The query
        // asks for page 1 with one item, which is just enough to learn whether any result exists.
        if (requestId > 0) {
            ocrResultView.setOnClickListener(new OcrSimilarityClickListener(this, requestId));
            Service service = Service.getInstance();
            service.enqueue(service.webApi.getImageSimilarityResult(requestId, 1, 1), new ServiceResultCallback() {
                @Override
                public final void onSuccess(Object data) {
                    // A non-empty list reveals the result view; an empty one is routed to onEmpty
                    // and keeps it hidden.
                    if (!((List) data).isEmpty()) {
                        ocrResultView.setVisibility(View.VISIBLE);
                    } else {
                        onEmpty();
                    }
                }

                @Override
                public final void onError(String error) {
                    ocrResultView.setVisibility(View.GONE);
                }

                @Override
                public final void onEmpty() {
                    ocrResultView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Without camera permission this only requests it with code 1376, and
     * onRequestPermissionsResult calls launchCamera again once it is granted. With permission, it
     * recreates an empty pickImageResult file in the external cache and shares it through the
     * FileProvider authority (package name plus .provider) as the capture output. It then starts
     * the camera with code 1370, whose result is read back from that same file.
     */
    public final void launchCamera() {
        try {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1376);
            } else {

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

                File cacheDir = getContext().getExternalCacheDir();
                String destinationPath = cacheDir.getPath();
                // onActivityResult rebuilds this same name for code 1370, so the two must match.
                File file = new File(destinationPath, "pickImageResult");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 1370);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when storage read permission is missing; it has then just been requested with
     * code 1375, and the grant handler calls this method again. Returns true once the gallery
     * picker is started with code 1372.
     */
    public final boolean pickImageFromGallery() {
        boolean readGalleryPermitted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!readGalleryPermitted) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1375);
            return false;
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, 1372);
            return true;
        }
    }

    /**
     * An image takes priority over text. With imageUri set, the UI switches to its searching state
     * and the file at the URI's path is uploaded through Searcher, whose outcome arrives in
     * onMessageEvent. Otherwise, text longer than 10 characters opens TextSimilarityFragment
     * inside an ArcAppBarFragment, with the text under the q argument. Text of 11 to 149
     * characters still proceeds but first shows a warning; for example, 40 characters warns and
     * then navigates. Text of 10 characters or fewer shows only a length toast.
     */
    public final void startSearch() {
        if (imageUri != null) {
            progressLayout.setVisibility(View.VISIBLE);
            launchButton.setText(R.string.searching);
            launchButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ocr_result_btn_disabled));
            Searcher.getInstance().uploadForOcr(new File(imageUri.getPath()));
        } else if (inputText.getText().toString().length() > 10) {
            if (inputText.getText().toString().length() < 150) {
                SmartToast.warning(requireContext(), getString(R.string.ocr_warning), Toast.LENGTH_SHORT).show();
            }
            ArcAppBarFragment arcAppBarFragment = ArcAppBarFragment.newInstance();
            String query1 = inputText.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("q", query1);
            Fragment fragment = new TextSimilarityFragment();
            fragment.setArguments(bundle);
            arcAppBarFragment.setContent(fragment, getString(R.string.simillar_result));
            ((MainActivity) getActivity()).replaceFragment(arcAppBarFragment);
        } else {
            SmartToast.normal(requireContext(), getString(R.string.ocr_lenrth_warn)).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The gallery (1372) and camera (1370) results both feed the crop activity, and only the
        // crop result sets imageUri; any resultCode other than RESULT_OK is ignored in every
        // branch.
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    CropImage.ActivityResult result = intent != null ? (CropImage.ActivityResult) intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
                    imageUri = result.getUri();
                    // The path is kept under last_uri so onResume can show the image again.
                    CacheManagerNL.getInstance().putPreference("last_uri", imageUri.getPath());
                    inputImage.setImageURI(imageUri);
                    inputImage.setVisibility(View.VISIBLE);
                    // From here on startSearch uploads this image, since imageUri is no longer
                    // null.
                    inputText.setVisibility(View.INVISIBLE);
                    launchButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ocr_result_btn));
                }
                break;
            case 1372:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = intent.getData();
                    CropImage.ActivityBuilder activity = new CropImage.ActivityBuilder(imageUri);
                    activity.setCropShape(CropImageView.CropShape.RECTANGLE);
                    startActivityForResult(
                            activity.getIntent(requireContext()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                }
                break;
            case 1370:
                if (resultCode == Activity.RESULT_OK) {
                    File cacheDir = requireContext().getExternalCacheDir();
                    Objects.requireNonNull(cacheDir);
                    String destinationPath = cacheDir.getPath();
                    File file = new File(destinationPath, "pickImageResult");
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        CropImage.ActivityBuilder activity = new CropImage.ActivityBuilder(uri);
                        activity.setCropShape(CropImageView.CropShape.RECTANGLE);
                        startActivityForResult(
                                activity.getIntent(getContext()), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events between
        // the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ocr, container, false);
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OcrResultReadyEvent ocrResultReadyEvent) {
        progressLayout.setVisibility(View.INVISIBLE);
        Context context = requireContext();
        if (ocrResultReadyEvent.timestamp > 0) {
            Configuration.getInstance().putPreference(ConfigKey.OCR_REQUEST_ID.getKey(), ocrResultReadyEvent.timestamp);
            SmartToast.success(context, getString(R.string.search_inform_you_later), Toast.LENGTH_LONG).show();
        } else if (ocrResultReadyEvent.timestamp == 0) {
            SmartToast.warning(context, ocrResultReadyEvent.query, Toast.LENGTH_LONG).show();
        } else {
            SmartToast.error(context, ocrResultReadyEvent.query, Toast.LENGTH_LONG).show();
        }
        launchButton.setText(R.string.search_hint);
        launchButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ocr_result_btn));
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Each permission code retries the action that asked for it when the first result is
        // granted; an empty grantResults array counts as denied.
        switch (requestCode) {
            case 1375: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                    Toast.makeText(getContext(), "\u0634\u0645\u0627 \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062d\u0627\u0641\u0638\u0647 \u0631\u0627 \u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0646\u062f\u0627\u062f\u06cc\u062f", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1376: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    Toast.makeText(getContext(), "\u0634\u0645\u0627 \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u0631\u0627 \u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0646\u062f\u0627\u062f\u06cc\u062f", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences preferences = CacheManagerNL.getInstance().prefs;
        Uri lastUsedUri = null;
        String lastUri = preferences.getString("last_uri", null);
        if (lastUri != null && !lastUri.isEmpty()) {
            lastUsedUri = Uri.parse(lastUri);
        }
        if (imageUri == null) {
            imageUri = lastUsedUri;
        }
        Searcher searcher = Searcher.getInstance();
        if (searcher.loading) {
            progressLayout.setVisibility(View.VISIBLE);
            launchButton.setText(R.string.searching);
            inputImage.setImageURI(imageUri);
            inputImage.setVisibility(View.VISIBLE);
            launchButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ocr_result_btn_disabled));
        } else if (inputImage != null && imageUri != null) {
            inputImage.setImageURI(imageUri);
            inputImage.setVisibility(View.VISIBLE);
            inputText.setVisibility(View.INVISIBLE);
            launchButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ocr_result_btn));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // coachMark is created in onViewCreated, which runs before onStart, so it is set here;
        // isAdded skips the display when the fragment is not attached.
        if (this.isAdded()) {
            this.coachMark.showWithDelay();
        }
    }
}
