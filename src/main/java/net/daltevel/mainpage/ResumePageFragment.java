/*
 * Shows the user's resumes from a server in a spinner and renders the chosen one's PDF in a
 * WebView, with buttons to create, rename, delete, edit and open it in another app. getList
 * fetches the list and rebuilds three parallel lists (resume objects, ids and names), and every
 * later action indexes them by the spinner's selected position, so they must stay in step.
 * Selecting an item downloads its PDF through verifyPDF and loads the local copy into the WebView.
 * Create and edit open other activities for a result: request code 0 reloads the list, and code 1
 * downloads and redraws the current PDF again. Deletion goes through a confirmation dialog whose
 * first item triggers the server call and a reload.
 */
package net.daltevel.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.ResumeRequest;
import net.daltevel.resume.NewResumeActivity;
import net.daltevel.resume.Resume;
import net.daltevel.resume.ResumeCreateActivity;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ResumePageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ResumePageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResumePageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Root view inflated in onCreateView; initView looks up every widget through it, so it must be
     * assigned before initView runs.
     */
    private View view;
    private OnFragmentInteractionListener mListener;
    /**
     * name both shows the selected resume's name and opens the rename dialog when clicked; create
     * is hidden by setGroupVisibility(true), which shows the rest.
     */
    private Button delete, add, modify, preview, create, name;
    private Spinner resumeSpinner;
    private WebView pdfBackground;
    private TextView utime, line;
    private ArrayAdapter<String> resumeAdapter;
    /**
     * resumeList, resumeIdList and resumeNameList are parallel: index i in each describes the same
     * resume and matches the spinner position, because getList fills them in the same loop order
     * and the adapter is built from resumeNameList.
     */
    private ArrayList<String> resumeNameList;
    private ArrayList<Long> resumeIdList;
    private List<Resume> resumeList;  // 简历列表

    public ResumePageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ResumePageFragment.
     */
    public static ResumePageFragment newInstance(String param1, String param2) {
        ResumePageFragment fragment = new ResumePageFragment();
        Bundle args = new Bundle();
        // The values go into the arguments bundle rather than straight into fields, so they come
        // back when the system recreates the fragment through the empty constructor.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_resume_page, container, false);
        // initView needs view assigned first, and it also starts the network fetch, so each newly
        // created view asks for the list again.
        initView();
        return view;
    }

    /**
     * 用于设置组件是否可见
     *
     * @param visible 是否可见
     */
    private void setGroupVisibility(boolean visible) {
        // Only the true branch touches create, making it invisible; the false branch leaves create
        // in whatever state it already had.
        if (visible) {
            utime.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            modify.setVisibility(View.VISIBLE);
            preview.setVisibility(View.VISIBLE);
            pdfBackground.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            resumeSpinner.setVisibility(View.VISIBLE);
            create.setVisibility(View.INVISIBLE);
        } else {
            utime.setVisibility(View.INVISIBLE);
            add.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.INVISIBLE);
            modify.setVisibility(View.INVISIBLE);
            preview.setVisibility(View.INVISIBLE);
            pdfBackground.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            resumeSpinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化组件并获取简历列表
     */
    private void initView() {
        utime = view.findViewById(R.id.utime);
        add = view.findViewById(R.id.add);
        line = view.findViewById(R.id.line);
        delete = view.findViewById(R.id.delete);
        modify = view.findViewById(R.id.modify);
        preview = view.findViewById(R.id.preview);
        create = view.findViewById(R.id.create);
        name = view.findViewById(R.id.name);
        pdfBackground = view.findViewById(R.id.pdf_background);
        resumeSpinner = view.findViewById(R.id.resumeSpinner);
        resumeSpinner.setOnItemSelectedListener(this);
        delete.setOnClickListener(this);
        add.setOnClickListener(this);
        modify.setOnClickListener(this);
        preview.setOnClickListener(this);
        create.setOnClickListener(this);
        name.setOnClickListener(this);
        // Starts with the resume group shown and the create button hidden, before the list has
        // arrived.
        setGroupVisibility(true);
        WebSettings settings = pdfBackground.getSettings();
        settings.setJavaScriptEnabled(true);//允许使用js

        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setSupportZoom(true);          //支持缩放
        settings.setBuiltInZoomControls(true);  //显示放大缩小

        // 不显示webcontrols
        settings.setDisplayZoomControls(false);
        // The fetch comes last, once every listener and WebView setting is in place, because its
        // reply fills the spinner.
        getList();
    }

    /**
     * Public so callers can reload; it also runs after creation returns with RESULT_OK and after a
     * delete succeeds.
     */
    public void getList() {
        // The expected reply is a JSON object whose data array holds one resume object per entry,
        // each carrying a long id.
        ResumeRequest.getResumeList(new TextHttpResponseHandler() { // 获取简历列表
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure is only logged, and the spinner keeps its previous adapter, or none on
                // the first load.
                Log.e("Ooooooooooooooops", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("aa", responseString);
                // A reply that comes after the fragment left its activity has no page to fill.
                if (getActivity() == null) return;
                // Fresh lists replace the old ones instead of being cleared, so an earlier adapter
                // keeps its own list until a new adapter is set below.
                resumeList = new ArrayList<>();
                resumeIdList = new ArrayList<>();
                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    JSONArray array = responseObject.getJSONArray("data");
                    // An empty data array calls setResumePageFragment(false) on the host, which
                    // the cast assumes is an AllPagesActivity; the lists stay empty and an empty
                    // adapter is still set below.
                    if (array.length()==0){
                        ((AllPagesActivity) Objects.requireNonNull(getActivity())).setResumePageFragment(false);
                    }
                    else{
                        // Each entry is read twice, once into a Resume and once for its id, so the
                        // object list and the id list share indexes.
                        for (int i = 0; i < array.length(); i++) {
                            resumeList.add(new Resume(array.getJSONObject(i)));
                            resumeIdList.add(array.getJSONObject(i).getLong("id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resumeNameList = new ArrayList<>();
                // Names come from the parsed Resume objects, so resumeNameList has resumeList's
                // exact size and order.
                for (int i = 0; i < resumeList.size(); i++) {
                    resumeNameList.add(resumeList.get(i).getResumeName());
                }
                // A new adapter is built on every reload because the name list itself was replaced
                // above.
                resumeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, resumeNameList);
                resumeSpinner.setAdapter(resumeAdapter);
            }
        });
    }


    /**
     * Forwards a URI to the host through the listener; after onDetach clears mListener the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener interface fails at once with a RuntimeException
        // instead of leaving mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment holding the detached activity and turns
        // onButtonPressed into a no-op.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 请求简历的PDF文件
     * @param resumeId 简历的id
     */
    private void verifyPDF(long resumeId, ResumeRequest.OnFileFinish onFileFinish) {
        // Only forwards to ResumeRequest.getPDF; callers then look up the local copy with
        // GlobalApplication.getResumeStorage and judge the result by the success flag together
        // with that file's existence.
        ResumeRequest.getPDF(resumeId, onFileFinish);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the modify button; the resume is still found by the spinner's
        // current position, which must be the same one that was edited.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            verifyPDF(resumeIdList.get(resumeSpinner.getSelectedItemPosition()),new ResumeRequest.OnFileFinish(){
                @Override
                public void onFinish(boolean isSuccessful)
                {
                    File file=GlobalApplication.getResumeStorage(resumeIdList.get(resumeSpinner.getSelectedItemPosition()));
                    // Unlike preview, both the download flag and the file must hold here, so an
                    // older cached copy is not shown after a failed fetch.
                    if(isSuccessful&&file.exists()){
                        pdfBackground.loadUrl("file:///android_asset/index.html?" + file);
                    }else{
                        Toast.makeText(getContext(), "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            getList();
        }
    }

    @Override
    public void onClick(final View v) {
        // Renaming, deleting, modifying and previewing act on the selected resume, and there is
        // none before the list has come or when it is empty.
        if (v.getId() != R.id.add && v.getId() != R.id.create && resumeSpinner.getSelectedItemPosition() < 0) return;
        // The guard above works because the spinner reports -1 (AdapterView.INVALID_POSITION) when
        // nothing is selected, and that index would make the list lookups below throw.
        switch (v.getId()) {
            case R.id.add:
            case R.id.create:
                // Both buttons open the same creation screen with request code 0, which
                // onActivityResult handles.
                startActivityForResult(new Intent(getActivity(), NewResumeActivity.class), 0);
                break;
            case R.id.delete:
                // The confirmation dialog reports choices to onItemClick and its dismissal to
                // onDismiss; the deletion itself happens in onItemClick.
                VagueDialog dialog = new VagueDialog(Objects.requireNonNull(getActivity()), R.layout.dialog_delete_confirm);
                dialog.setOnItemClickListener(this);
                dialog.setOnDismiss(this);
                dialog.show();
                break;
            case R.id.modify:
                Intent modify = new Intent(getActivity(), ResumeCreateActivity.class);
                // The resume id is passed as a long extra named id, taken from the id list at the
                // selected position.
                modify.putExtra("id", resumeIdList.get(resumeSpinner.getSelectedItemPosition()));
                startActivityForResult(modify, 1);
                break;
            case R.id.name:
                final View dialogView= View.inflate(getContext(),R.layout.dialog_input_information,null);
                AlertDialog.Builder editDialog=new AlertDialog.Builder(getContext());
                editDialog.setView(dialogView);
                editDialog.setCancelable(false);
                TextView title=dialogView.findViewById(R.id.title);
                title.setText("更改简历名");
                EditText editText=dialogView.findViewById(R.id.input);
                // The name button carries a trailing space from its "%s " format, which trim
                // removes: a button showing "My CV " prefills "My CV", with the cursor placed at
                // the end.
                editText.setText(name.getText().toString().trim());
                editText.setSelection(editText.getText().length());
                // Cancel only closes the dialog; with setCancelable(false) above, the back key and
                // outside taps cannot close it.
                editDialog.setNegativeButton("取消",null);
                editDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the typed text when the user confirms, and the name is sent
                        // exactly as typed, without trimming.
                        EditText editText=dialogView.findViewById(R.id.input);
                        ResumeRequest.renameResume(resumeIdList.get(resumeSpinner.getSelectedItemPosition()), editText.getText().toString(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Toast.makeText(getContext(), "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("aaaaaa", responseString);
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // The server's success flag decides the outcome, so a reply
                                    // that arrives in onSuccess with success false still shows the
                                    // failure toast.
                                    if (jsonObject.getBoolean("success")) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        //更新UI
                                        name.setText(String.format("%s ", data.getString("resumeName")));
                                        resumeNameList.set(resumeSpinner.getSelectedItemPosition(), data.getString("resumeName"));
                                        resumeAdapter.notifyDataSetChanged();
                                        Toast.makeText(getContext(), "更名成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "更名失败!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
                editDialog.show();
                break;
            case R.id.preview:
                // The file location uses the Resume object's id, while the download below uses the
                // id list; both are read at the same index.
                final File file=GlobalApplication.getResumeStorage(resumeList.get(resumeSpinner.getSelectedItemPosition()).getId());
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("加载简历中");
                // The user may cancel this dialog, but cancelling does not stop the download or
                // its callback.
                progressDialog.setCancelable(true);
                progressDialog.show();
                verifyPDF(resumeIdList.get(resumeSpinner.getSelectedItemPosition()), new ResumeRequest.OnFileFinish() {
                    @Override
                    public void onFinish(boolean isSuccessful) {
                        progressDialog.dismiss();
                        // A failed fetch only warns: if a copy from an earlier download exists, it
                        // is still opened. For example, offline with a cached file, the user gets
                        // the toast and then the viewer on the old PDF.
                        if (!isSuccessful) {
                            Toast.makeText(getContext(),"获取最新PDF失败！",Toast.LENGTH_SHORT).show();
                        }
                        if (file.exists()) {
                            // Other apps cannot read the app's private file path, so the file is
                            // exposed as a content URI whose authority must match the app's
                            // declared FileProvider, and the read-permission flag lets the viewer
                            // open it.
                            Uri path = FileProvider.getUriForFile(getContext(), "net.daltevel.fileprovider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "application/pdf");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getContext(), "没有打开PDF文件的应用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // resumeList is null until the first getList reply, so any selection before then is
        // ignored; the spinner's id is checked as well, since this listener interface could serve
        // other adapter views.
        if (parent.getId() == R.id.resumeSpinner && resumeList != null) {
            name.setText(String.format("%s ", resumeNameList.get(position)));
            // Resumes that exist only as a PDF cannot be edited, so modify is disabled and greyed;
            // other resumes turn it back on, because the same button serves every selection.
            if (resumeList.get(position).isOnlyPdf()) {
                modify.setEnabled(false);
                modify.setTextColor(getResources().getColor(R.color.a4a4a4));
            } else {
                modify.setEnabled(true);
                modify.setTextColor(getResources().getColor(R.color.white));
            }
            // For example, a time of March 5 at 14:07 formats as 3月5日14:07, then gets the "last
            // edited" prefix for an update time or the "created" prefix for a creation time.
            DateFormat formatter = new SimpleDateFormat("M月d日HH:mm", Locale.CHINA);
            Date date = resumeList.get(position).getUtime();
            // The update time wins; the creation time shows only when it is null, and if both are
            // null the label keeps the previous selection's text.
            if (date == null) {
                date = resumeList.get(position).getCtime();
                if (date != null) {
                    Log.e("date", "" + date);
                    utime.setText(String.format("创建于%s", formatter.format(date)));
                }
            } else {
                utime.setText(String.format("上次编辑于%s", formatter.format(date)));
            }
            // Every selection downloads the PDF again and shows a progress dialog while the
            // download runs.
            final File file = GlobalApplication.getResumeStorage(resumeList.get(resumeSpinner.getSelectedItemPosition()).getId());
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("加载简历中");
            progressDialog.setCancelable(true);
            progressDialog.show();
            verifyPDF(resumeIdList.get(resumeSpinner.getSelectedItemPosition()), new ResumeRequest.OnFileFinish() {
                @Override
                public void onFinish(boolean isSuccessful) {
                    progressDialog.dismiss();
                    if (!isSuccessful) {
                        Toast.makeText(getContext(), "获取最新PDF失败！", Toast.LENGTH_SHORT).show();
                    }
                    // As in preview, a stale cached copy is still drawn after a failed download;
                    // when no file exists nothing is loaded, and the previous resume's page stays
                    // in the WebView.
                    if (file.exists()) {
                        pdfBackground.loadUrl("file:///android_asset/index.html?" + file);
                    }
                }
            });

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 in the confirmation dialog's list triggers the deletion; other positions do
        // nothing here.
        if (position == 0) {
            ResumeRequest.deleteResume(resumeIdList.get(resumeSpinner.getSelectedItemPosition()), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A network failure is only logged, and the user sees no message.
                    Log.e("OOOOOOOOOOOOOOOps:", responseString + throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("aaaa", responseString);
                    try {
                        JSONObject result = new JSONObject(responseString);
                        // On success the list is fetched again, which rebuilds the spinner and all
                        // three lists; if the last resume was deleted, getList's empty-data branch
                        // notifies the activity.
                        if (result.getBoolean("success")) {
                            Toast.makeText(getContext(), "简历删除成功", Toast.LENGTH_SHORT).show();
                            //刷新列表
                            getList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Receives the delete dialog's dismissal; nothing is done on close, and the list is refreshed
     * only after a successful delete.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
