/*
 * Runs the main list page: a job list fed by paged recommendation and search requests, a search
 * box with a history panel, three filter spinners and a settings dialog. Each list request is sent
 * with a handler from forThisQuery, which passes the reply to the shared searchHandler; that
 * handler parses the page, gives it to the adapter and moves the page counter on. search() starts
 * a new query by raising the query counter, clearing the list and setting page back to zero, and
 * the scroll listener asks for the next page in the same mode with the same parameters. Saved
 * state keeps the list, page, mode and parameters, so a recreated view carries on where it was.
 * Focus on the search box swaps the list for the history panel, and the dialog's item clicks store
 * the user's fields and stage, rebuild the list adapter and phase spinner, and call
 * UserRequest.updateUserInformation.
 */
package net.daltevel.mainpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.networkapi.UserRequest;
import net.daltevel.position.PositionDetailActivity;
import net.daltevel.position.PositionInfo;
import net.daltevel.position.PositionOnScrollListener;
import net.daltevel.position.PositionSwipeAdapter;
import net.daltevel.resume.Add;
import net.daltevel.vaguedialog.BlurringView;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IndexPageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link IndexPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IndexPageFragment extends Fragment implements View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, PositionSwipeAdapter.OnItemClickListener, AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View view;

    private String mParam1;
    private String mParam2;
    /**
     * True while the list shows results for p, false while it shows recommendations; it picks the
     * request a scroll load sends and whether an empty result falls back.
     */
    private boolean isSearch = false;
    private boolean isStudent;

    /**
     * The dialog that is open now; the radio button cases in onClick reach into it, so it is
     * assigned before those buttons get this fragment as listener, in the setting case and in
     * onItemClick.
     */
    private VagueDialog vagueDialog;

    private OnFragmentInteractionListener mListener;
    private TextView emptyResult;
    private Button setting;
    public EditText searchView;
    private Button searchButton;
    private Spinner citySpinner, professionSpinner, phaseSpinner;
    private HistoryViewGroup historyViewGroup;
    private RecyclerView jobList;
    private PositionSwipeAdapter positionSwipeAdapter;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // positionArray is created as an ArrayList in initView or comes back as one from the
        // Bundle, so this cast holds.
        outState.putParcelableArrayList("positionArray", (ArrayList<? extends Parcelable>) positionArray);
        // The paging goes with the list, so scroll loads go on from the next page of the same query.
        outState.putInt("page", page);
        // Mode and parameters are saved together, so after recreation a scroll load sends the same
        // kind of request with the same query.
        outState.putBoolean("isSearch", isSearch);
        outState.putSerializable("query", p);
    }

    private List<PositionInfo> positionArray;
    private Group historyGroup, emptyGroup;
    private Button clear;
    private ConstraintLayout frameLayout;
    /**
     * Zero-based index of the next page to request; searchHandler raises it after each accepted
     * page and pins it to totalPages once the last page is reached.
     */
    private int page = 0;
    /**
     * Counts the spinner selection callbacks that onItemSelected ignores; once it reaches three, a
     * selection can start a search.
     */
    private int spinnerCheckCount = 0;
    /**
     * Visibility of emptyGroup taken when the search box gains focus and put back when it loses
     * focus.
     */
    private int isEmptyGroupVisible;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private CheckBox[] checkBoxes = new CheckBox[7];
    private RadioGroup resume;
    /**
     * Parameters of the latest non-blank search; scroll loads send them again while isSearch is
     * true.
     */
    private PositionInfoRequest.PositionSearchParameter p;
    /** Counts the queries that search() has started; a reply to an earlier one is dropped. */
    private int query = 0;

    /** Hands a reply to searchHandler only while no newer query has started since the request. */
    private TextHttpResponseHandler forThisQuery() {
        // The counter is captured when the request is made. For example, search() run twice raises
        // query from 1 to 2, so a late reply to the request made at 1 fails the check in both
        // callbacks and is ignored, failures included, which also keeps a stale failure from
        // showing a toast.
        final int sent = query;
        return new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (sent == query) searchHandler.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (sent == query) searchHandler.onSuccess(statusCode, headers, responseString);
            }
        };
    }

    /**
     * One handler serves recommendations, searches and scroll loads, each request through
     * forThisQuery. It keys paging off the shared page counter and isSearch.
     */
    private TextHttpResponseHandler searchHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e("failed", responseString + throwable);
            Toast.makeText(getContext(), "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
            // A failure gives the adapter a null list with hasNext false.
            positionSwipeAdapter.updateList(null, false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("succeeded", responseString);
            try {
                List<PositionInfo> list = new ArrayList<>();
                JSONObject object = GlobalApplication.getData(responseString);
                // The parsed object must hold totalPages and page, and totalCount in search mode;
                // a missing key throws JSONException, which the outer catch turns into onFailure.
                int totalPages = object.getInt("totalPages");
                // A search without results falls back to the recommendations
                if (isSearch && object.getInt("totalCount") == 0) {
                    // The notice text quotes what is still in the search box.
                    emptyGroup.setVisibility(View.VISIBLE);
                    emptyResult.setText(String.format("未搜索到关于\"%s\"的职位", searchView.getText()));
                    // isSearch and page are reset before the request, so the recommend reply is
                    // taken as a fresh first page and later scroll loads ask for recommendations.
                    // forThisQuery captures the same query number, so that reply is accepted.
                    isSearch = false;
                    page = 0;
                    PositionInfoRequest.getRecommend(page, forThisQuery());
                    return;
                }
                // For example, with totalPages 3, page 0 and 1 give true and page 2 gives false;
                // with totalPages 0 it is 0 < -1, so false.
                boolean hasNext = page < totalPages - 1;
                // A response whose "page" is lower than the counter is dropped. This skips a late
                // reply for a page already counted, such as a repeated scroll load. A reply to an
                // earlier query never gets here (forThisQuery).
                if (object.getInt("page") >= page) {
                    JSONArray array = GlobalApplication.getList(object);
                    for (int i = 0; i < array.length(); i++) {
                        // An item that does not parse is left out, and the others are shown.
                        try {
                            list.add(new PositionInfo(array.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    positionSwipeAdapter.updateList(list, hasNext);
                    // The first page of a query moves the list to the top; this is tested before
                    // the increment below.
                    if (page == 0) {
                        jobList.scrollToPosition(0);
                    }
                    page++;
                }
                // Once there is no next page, the counter stays at totalPages. For example, with
                // totalPages 3 the reply for page 2 is accepted, page becomes 3 and stays 3, so
                // later replies also compute hasNext as false.
                if (!hasNext) page = totalPages;
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error is routed through this handler's own onFailure, so the toast
                // shows and the adapter gets hasNext false; no query check is needed here because
                // forThisQuery already applied it.
                onFailure(statusCode, headers, responseString, e);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public IndexPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IndexPageFragment.
     */
    public static IndexPageFragment newInstance(String param1, String param2) {
        // The strings go into the arguments Bundle, where onCreate reads them back, also after the
        // fragment is recreated.
        IndexPageFragment fragment = new IndexPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("saved","?");
        // State is read before initView, so initView finds a non-null positionArray, wraps the
        // restored list in the adapter and does not load the first page again.
        if(savedInstanceState!=null){
            positionArray = savedInstanceState.getParcelableArrayList("positionArray");
            page = savedInstanceState.getInt("page");
            isSearch = savedInstanceState.getBoolean("isSearch");
            p = (PositionInfoRequest.PositionSearchParameter) savedInstanceState.getSerializable("query");
            Log.e("saved",(positionArray!=null ?positionArray.toString() : "aaa") + "aaa");
        }
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_index_page, container, false);
        initView();
        return view;
    }

    /**
     * True when the list can scroll either up or down.
     */
    private boolean isRecyclerScrollable(RecyclerView recyclerView) {

        return recyclerView.canScrollVertically(1)
                || recyclerView.canScrollVertically(-1);
    }

    private void initView() {
        setting = view.findViewById(R.id.setting);
        searchView = view.findViewById(R.id.search);
        searchButton = view.findViewById(R.id.button_search);
        emptyResult = view.findViewById(R.id.empty_result);
        citySpinner = view.findViewById(R.id.citySpinner);
        professionSpinner = view.findViewById(R.id.professionSpinner);
        phaseSpinner = view.findViewById(R.id.phaseSpinner);
        jobList = view.findViewById(R.id.jobList);
        historyGroup = view.findViewById(R.id.group);
        emptyGroup = view.findViewById(R.id.group_empty);
        clear = view.findViewById(R.id.clear);
        Drawable drawable = getResources().getDrawable(R.drawable.setting);
        drawable.setBounds(0,0,BlurringView.dp2px(getContext(),14),BlurringView.dp2px(getContext(),15));
        setting.setCompoundDrawablesRelative(drawable,null,null,null);
        setting.setOnClickListener(this);
        clear.setOnClickListener(this);
        searchView.setOnKeyListener(this);
        searchView.setOnFocusChangeListener(this);
        searchButton.setOnClickListener(this);
        phaseSpinner.setOnItemSelectedListener(this);
        professionSpinner.setOnItemSelectedListener(this);
        // The city spinner gets its adapter and this fragment as listener only when this reply
        // succeeds. On failure it never fires a setup selection, so the count is raised here
        // instead and the threshold of three in onItemSelected is still reached.
        PositionInfoRequest.getCities(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("OOOOOOOOOOOOps", responseString + throwable);
                spinnerCheckCount++;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<String> citiesList = new ArrayList<>();
                // Position 0 is this fixed entry, and search() sends an empty city for position 0.
                // If the body does not parse, only this entry is listed and the spinner is still
                // set.
                citiesList.add("不限城市");
                try {
                    JSONArray array = new JSONObject(responseString).getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        citiesList.add(array.getString(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // requireNonNull throws if the fragment has no context when the reply arrives.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, citiesList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The closed spinner shows centered 16sp text, and drop-down rows are
                        // centered and 48dp high; the phase and field adapters below use the same
                        // styling.
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view).setTextSize(16);
                        ((TextView) view).setGravity(Gravity.CENTER);
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        ((TextView) view).setGravity(Gravity.CENTER);
                        ((TextView) view).setHeight(BlurringView.dp2px(getContext(), 48));
                        return view;
                    }
                };
                citySpinner.setAdapter(adapter);
                citySpinner.setOnItemSelectedListener(IndexPageFragment.this);
                Log.e("aaa", responseString);
            }
        });
        // restored is decided before the adapter is built, because both branches below hand
        // positionArray to the adapter.
        boolean restored = true;
        if (positionArray == null) {
            positionArray = new ArrayList<>();
            restored =false;
        }

        String[] stringArray;
        // Stage 3 or higher selects the worker phase labels and the item_position_2 row layout;
        // onItemClick makes the same choice again after the stage changes.
        if (GlobalApplication.getStage() >= 3) {
            stringArray = getResources().getStringArray(R.array.phase_worker);
            positionSwipeAdapter = new PositionSwipeAdapter(getContext(), positionArray, R.layout.item_position_2);
        } else {
            stringArray = getResources().getStringArray(R.array.phase_student);
            positionSwipeAdapter = new PositionSwipeAdapter(getContext(), positionArray, R.layout.item_position);
        }
        ArrayAdapter<String> phaseAdapter = new ArrayAdapter<String>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, stringArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(16);
                ((TextView) view).setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setHeight(BlurringView.dp2px(getContext(), 48));
                return view;
            }
        };
        phaseSpinner.setAdapter(phaseAdapter);
        // Field labels come from resources; search() sends the selected position, not the label.
        ArrayAdapter<String> fieldAdapter = new ArrayAdapter<String>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.field)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(16);
                ((TextView) view).setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setHeight(BlurringView.dp2px(getContext(), 48));
                return view;
            }
        };
        professionSpinner.setAdapter(fieldAdapter);
        positionSwipeAdapter.setOnItemClickListener(this);
        // Each load asks for the page held in the counter, in the current mode, and captures the
        // current query number, so a load overtaken by a new search is ignored.
        jobList.addOnScrollListener(new PositionOnScrollListener() {
            @Override
            protected void onLoading(int countItem, int lastItem) {
                if (isSearch) {
                    PositionInfoRequest.searchPosition(p, page, forThisQuery());
                } else PositionInfoRequest.getRecommend(page, forThisQuery());
            }

        });
        jobList.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getActivity()), DividerItemDecoration.VERTICAL));
        jobList.setAdapter(positionSwipeAdapter);
        // When the list can scroll neither way, the adapter is given a null list with hasNext
        // false.
        if (!isRecyclerScrollable(jobList)) {
            positionSwipeAdapter.updateList(null, false);
        }
        // The history panel's width is the screen width minus the horizontal padding of
        // history_scroll; for example 1080 px with 32 px on each side gives 1016 px.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        frameLayout = view.findViewById(R.id.one_layout);
        NestedScrollView nestedScrollView = view.findViewById(R.id.history_scroll);
        historyViewGroup = new HistoryViewGroup(getContext(), mScreenWidth - nestedScrollView.getPaddingStart() - nestedScrollView.getPaddingEnd());
        historyViewGroup.setLayoutParams(params);
        frameLayout.addView(historyViewGroup);
        // restored is true only when a list was restored from saved state. In that case the first
        // page is not loaded again.
        if (!restored) {
            // A recommend response held by GlobalApplication is parsed by searchHandler as a page
            // reply, with no request, status 0 and null headers; otherwise page 0 is requested.
            if (GlobalApplication.getRecommend().equals("")) {
                PositionInfoRequest.getRecommend(page, forThisQuery());
            } else {
                searchHandler.onSuccess(0, null, GlobalApplication.getRecommend());
            }
        }
    }

    /**
     * Fetches the search history and rebuilds the panel: old buttons are removed first so each
     * refocus does not add duplicates, and entries are added from last to first, so the last entry
     * in data comes first.
     */
    private void setHistory() {
        PositionInfoRequest.getHistory(new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("Ooooooooooooops:", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("aaa", responseString);
                historyViewGroup.removeAllViews();
                // One params object is shared by every button, with content-sized width and
                // height.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                try {
                    JSONArray array = new JSONObject(responseString).getJSONArray("data");
                    for (int i = array.length() - 1; i >= 0; i--) {
                        final Button button = new Button(getContext());
                        button.setText(array.getString(i));
                        button.setBackgroundResource(R.drawable.gray_border);
                        int horizontal = HistoryViewGroup.Dp2Px(Objects.requireNonNull(getContext()), 14);
                        int vertical = HistoryViewGroup.Dp2Px(getContext(), 3);
                        button.setPadding(horizontal, vertical, horizontal, vertical);
                        button.setLayoutParams(params);
                        // Both the TextView and the View minimums are set to zero so the padding
                        // alone sizes each button.
                        button.setMinHeight(0);
                        button.setMinimumHeight(0);
                        button.setMinWidth(0);
                        button.setMinimumWidth(0);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button fills the search box and runs search(), which clears
                                // focus and so hides the panel again.
                                searchView.setText(button.getText());
                                search();
                            }
                        });
                        historyViewGroup.addView(button);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards the uri to the hosting activity; after onDetach the listener is null and nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // On a touch outside the focused EditText the keyboard is hidden. Focus is cleared, and
        // true returned, only when the touch also lands inside mainBackground; every other case
        // returns false.
        AllPagesActivity.OnHideKeyboardListener listener = new AllPagesActivity.OnHideKeyboardListener() {
            @Override
            public boolean hideKeyboard(MotionEvent event) {
                View v = Objects.requireNonNull(getActivity()).getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        Log.e("focus", "touchevent");
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // outRect is reused here for mainBackground's bounds.
                        view.findViewById(R.id.mainBackground).getGlobalVisibleRect(outRect);
                        if (outRect.contains((int) event.getRawX(), (int) event.getRawY())) v.clearFocus();
                        else return false;
                        return true;
                    }
                }
                return false;
            }
        };
        ((AllPagesActivity) Objects.requireNonNull(getActivity())).setOnHideKeyboardListener(listener);
        super.onAttach(context);
        // A host that does not implement the interface makes attaching fail with a
        // RuntimeException.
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
        // Cleared so onButtonPressed does nothing once detached.
        mListener = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the history panel replaces the list; INVISIBLE keeps the list's layout
        // space. emptyGroup's visibility is stored before it is hidden, and the history is fetched
        // again. On losing focus the stored visibility is put back.
        if (hasFocus) {
            historyGroup.setVisibility(View.VISIBLE);
            jobList.setVisibility(View.INVISIBLE);
            isEmptyGroupVisible = emptyGroup.getVisibility();
            emptyGroup.setVisibility(View.INVISIBLE);
            setHistory();
        } else {
            historyGroup.setVisibility(View.GONE);
            jobList.setVisibility(View.VISIBLE);
            emptyGroup.setVisibility(isEmptyGroupVisible);
        }
    }

    public void search() {
        // The counter is raised first, so replies to all earlier requests are ignored, while
        // requests sent later in this call capture the new value.
        query++;
        isSearch = true;
        // emptyGroup and its stored visibility are both set to GONE before clearFocus, because
        // clearFocus triggers onFocusChange(false), which restores the stored value; otherwise an
        // old empty notice would come back.
        emptyGroup.setVisibility(View.GONE);
        isEmptyGroupVisible = View.GONE;
        searchView.clearFocus();
        page = 0;
        // The list is cleared at once, and page 0 makes searchHandler scroll to the top when the
        // first reply arrives.
        positionArray.clear();
        positionSwipeAdapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Objects.requireNonNull(imm).isActive()) {
            imm.hideSoftInputFromWindow(Objects.requireNonNull(getView()).getApplicationWindowToken(), 0);
        }
        // Blank or whitespace-only text loads recommendations instead, with isSearch false and p
        // left as it was.
        if (searchView.getText().toString().trim().isEmpty()) {
            isSearch = false;
            PositionInfoRequest.getRecommend(page, forThisQuery());
        } else {
            p = new PositionInfoRequest.PositionSearchParameter();
            p.search = searchView.getText().toString();
            // Position 0 means no city and is sent as an empty string.
            p.city = citySpinner.getSelectedItemPosition() > 0 ? citySpinner.getSelectedItem().toString() : "";
            p.suitableStage = phaseSpinner.getSelectedItemPosition();
            // At stage 3 or higher a non-zero phase index is shifted by two; for example, index 2
            // is sent as 4, and 0 stays 0.
            if (p.suitableStage > 0 && GlobalApplication.getStage() >= 3)
                p.suitableStage += 2;
            // The field is sent as its spinner position in text form; for example, position 2
            // gives "2", and position 0 gives an empty string.
            p.fields = professionSpinner.getSelectedItemPosition() > 0 ? professionSpinner.getSelectedItemPosition() + "" : "";
            PositionInfoRequest.searchPosition(p, page, forThisQuery());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter searches, so one press runs one search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            search();
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search:
                search();
                break;
            case R.id.clear:
                // Buttons are removed at once, before the server replies; a failed request only
                // shows a toast.
                historyViewGroup.removeAllViews();
                PositionInfoRequest.clearHistory(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Toast.makeText(getContext(), "清空失败！", Toast.LENGTH_SHORT).show();
                        Log.e("Ooooooooooooops:", responseString + throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.e("aaa", responseString);
                    }
                });
                break;
            // These buttons live in the open dialog; a click on any of them enables the dialog's
            // button and sets its text color.
            case R.id.radioButton1:
            case R.id.radioButton2:
            case R.id.radioButton3:
                vagueDialog.findViewById(R.id.button).setEnabled(true);
                ((Button) vagueDialog.findViewById(R.id.button)).setTextColor(getResources().getColor(R.color.not_selected));
                break;
            case R.id.setting:
                // A new dialog is made on each click, and its item clicks arrive in onItemClick
                // with this fragment as listener.
                vagueDialog = new VagueDialog(Objects.requireNonNull(getActivity()), R.layout.dialog_question_beforehand);
                vagueDialog.setOnItemClickListener(this);
                vagueDialog.findViewById(R.id.radioButton1).setOnClickListener(this);
                vagueDialog.findViewById(R.id.radioButton2).setOnClickListener(this);
                vagueDialog.show();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int
            position, long id) {
        switch (parent.getId()) {
            case R.id.citySpinner:
            case R.id.phaseSpinner:
            case R.id.professionSpinner:
                Log.e("count", parent.toString() + spinnerCheckCount);
                // Skip the selections fired while the spinners are being set up
                if (spinnerCheckCount < 3) {
                    spinnerCheckCount++;
                } else {
                    // After setup, a filter change runs search() only while search results or the
                    // empty-result notice are shown; with a blank box that search loads
                    // recommendations.
                    if (isSearch || emptyGroup.getVisibility() == View.VISIBLE) search();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The adapter and this fragment share positionArray, so the position indexes the same list;
     * the item is passed to the detail screen as an extra.
     */
    @Override
    public void onClick(View v, int position) {
        Intent intent = new Intent(getActivity(), PositionDetailActivity.class);
        intent.putExtra("positionInfo", positionArray.get(position));
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 stores the dialog's choices and applies them to this page.
        if (position == 0) {
            ArrayList<Integer> array = new ArrayList<>();
            radioGroup = view.findViewById(R.id.radioGroup);
            radioButton = view.findViewById(radioGroup.getCheckedRadioButtonId());
            // Checkboxes tagged check1 to check7 give field numbers 1 to 7; for example, check2
            // and check5 checked give [2, 5].
            for (int i = 0; i < 7; i++)
                if (((CheckBox) view.findViewWithTag("check" + (i+1))).isChecked()) array.add(i+ 1);
            GlobalApplication.setFields(array);
            // The stage changes only when a radio button is checked; its tag text is parsed with
            // Integer.parseInt.
            if (radioButton != null)
                GlobalApplication.setStage(Integer.parseInt((String) radioButton.getTag()));
            String[] stringArray;
            // The adapter is rebuilt over the same positionArray, so the items stay while the row
            // layout and phase labels follow the new stage.
            if (GlobalApplication.getStage() >= 3) {
                stringArray = getResources().getStringArray(R.array.phase_worker);
                positionSwipeAdapter = new PositionSwipeAdapter(getContext(), positionArray, R.layout.item_position_2);
            } else {
                stringArray = getResources().getStringArray(R.array.phase_student);
                positionSwipeAdapter = new PositionSwipeAdapter(getContext(), positionArray, R.layout.item_position);
            }
            ArrayAdapter<String> phaseAdapter = new ArrayAdapter<String>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, stringArray) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTextSize(16);
                    ((TextView) view).setGravity(Gravity.CENTER);
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    ((TextView) view).setGravity(Gravity.CENTER);
                    ((TextView) view).setHeight(BlurringView.dp2px(getContext(), 48));
                    return view;
                }
            };
            positionSwipeAdapter.setOnItemClickListener(this);
            jobList.setAdapter(positionSwipeAdapter);
            phaseSpinner.setAdapter(phaseAdapter);
            // The profile is sent; when the reply's success flag is true the whole response is
            // stored, otherwise its message is shown.
            UserRequest.updateUserInformation(new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("OOOOOOOOOOOOOOOps:", responseString + throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("aaa", responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        if (object.getBoolean("success")) {
                            GlobalApplication.setInformation(new JSONObject(responseString));
                            Toast.makeText(getContext(), "设置成功", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (position == 1) {
            // Position 1 opens the Add screen.
            startActivity(new Intent(getActivity(), Add.class));
        } else if (position == 4) {
            // Position 4 picks the next dialog from whether radioButton1 is checked:
            // dialog_question with two radio buttons, otherwise dialog_question2 with three.
            isStudent = ((RadioButton) view.findViewById(R.id.radioButton1)).isChecked();
            if (isStudent) {
                vagueDialog = new VagueDialog(Objects.requireNonNull(getActivity()), R.layout.dialog_question);
                vagueDialog.findViewById(R.id.radioButton1).setOnClickListener(this);
                vagueDialog.findViewById(R.id.radioButton2).setOnClickListener(this);
            } else {
                vagueDialog = new VagueDialog(Objects.requireNonNull(getActivity()), R.layout.dialog_question2);
                vagueDialog.findViewById(R.id.radioButton1).setOnClickListener(this);
                vagueDialog.findViewById(R.id.radioButton2).setOnClickListener(this);
                vagueDialog.findViewById(R.id.radioButton3).setOnClickListener(this);
            }
            vagueDialog.setOnItemClickListener(this);
            vagueDialog.show();
        }
    }

    @Override
    public void onButtonClick(int type, int position) {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
