package com.netease.pris.mall.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users listed at a store URL (action 203), from a single request; a tap opens the user's home page.
 */
public class MallUserListActivity extends BaseFragmentActivity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";

    private ListView mListView;
    private View mNoDataView;
    private View mWaitingView;
    private GetBaseRequest<List<AppUserInfo>> mRequest;

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, MallUserListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightMode(true);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setContentView(R.layout.mall_list_layout);
        mNoDataView = findViewById(R.id.no_datas);
        mWaitingView = findViewById(R.id.waiting);
        mListView = (ListView) findViewById(R.id.malllist);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserHomePageActivity.startWithUserInfo(MallUserListActivity.this, (AppUserInfo) parent.getItemAtPosition(position));
            }
        });
        mRequest = new PrisRequestGet<>().withUrl(getIntent().getStringExtra(EXTRA_URL))
                .setConverter(new BaseConverter<ResponseEntity, List<AppUserInfo>>() {
                    @Override
                    public List<AppUserInfo> convert(ResponseEntity input) {
                        // The users sit in "list", under "data" when the answer has one.
                        JSONObject json = input.getJson();
                        if (json != null && json.optJSONObject("data") != null) {
                            json = json.optJSONObject("data");
                        }
                        JSONArray array = json == null ? null : json.optJSONArray("list");
                        List<AppUserInfo> users = new ArrayList<AppUserInfo>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                users.add(new AppUserInfo(item));
                            }
                        }
                        return users;
                    }
                })
                .enqueue(new BaseCallBack<List<AppUserInfo>>() {
                    @Override
                    public void onSuccess(List<AppUserInfo> users) {
                        mWaitingView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                        mListView.setAdapter(new UserAdapter(users));
                    }

                    @Override
                    public void onError(ResponseError error) {
                        mWaitingView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onSkinApplied() {
        setStatusBarLightMode(true);
        super.onSkinApplied();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequest.cancel();
    }

    private class UserAdapter extends BaseAdapter {
        private final List<AppUserInfo> mUsers;

        UserAdapter(List<AppUserInfo> users) {
            mUsers = users;
        }

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.mall_user_list_item, parent, false);
            AppUserInfo user = mUsers.get(position);
            ((TextView) cell.findViewById(R.id.nickname)).setText(user.getDisplayName());
            ImageView avatar = (ImageView) cell.findViewById(R.id.avatar);
            String url = user.getProfileInfo() != null ? user.getProfileInfo().getAvatar() : null;
            if (url != null && url.length() > 0) {
                ImageUtilNew.loadImage(context, avatar, url, R.drawable.default_avatar);
            } else {
                avatar.setImageResource(R.drawable.default_avatar);
            }
            return cell;
        }
    }
}
