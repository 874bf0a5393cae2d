/*
 * Shows current investment records (time, amount and rate), fetched once each time the activity is
 * created. onCreate starts a thread running MyThread, which calls
 * ServerProxy.queryInvestProjectSummary and then moves to the UI thread to parse the result into
 * mCurrentList. It then sends message 0 to attach the adapter, or message 1 to show the empty
 * text. Failures become toasts, and the invalid-session code triggers a relogin prompt.
 * ItemAdapter reads rows from mCurrentList, showing rid as a date and roi as a percentage.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateActivity extends BaseActivity {
    private ListView lv_current;
    private TextView tv_no_data;

    private MyThread mThread;
    private String resultCode; // 结果码
    private String resultMessage; // 结果信息
    /**
     * Replaced by the worker thread's query result and read afterwards in the runnable posted to
     * the UI thread.
     */
    private Map<String, Object> resultMap = new HashMap<String, Object>();
    /**
     * Query type sent to ServerProxy for this list.
     */
    private static int TYPE_INVEST_CURRENT = 1;
    /**
     * Year-month-day pattern with Chinese unit characters, applied to each row's rid as a
     * timestamp.
     */
    private SimpleDateFormat format;
    private String from;
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Formats roi times 100 with exactly two decimals, so roi 0.0825 is shown as "8.25%".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private ItemAdapter mAdapter;
    // 现投记录列表
    private List<Map<String, Object>> mCurrentList;

    /**
     * Bound to the main thread's looper because the field is set up during construction. what 0
     * attaches the adapter and refreshes it, and what 1 hides the list and shows the no-data text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 现投的Handler
            if (msg.what == 0) {
                //现投的请求结果调用
                lv_current.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // 无统计页面
                lv_current.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        };
    };
    private OnionProgressDialog pd;


    /**
     * 创建活动时，首先被调用
     *
     * @param savedInstanceState
     *            原先活动保存的状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        format = new SimpleDateFormat("yyyy年MM月dd日");
        from = getIntent().getStringExtra("from");
        // 初始化现投list
        mCurrentList = new ArrayList<Map<String,Object>>();

        lv_current = (ListView) findViewById(R.id.invest_detail_list);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        mAdapter = new ItemAdapter();
        mThread = new MyThread();
        // The network call runs off the main thread; its result is handled through runOnUiThread
        // inside MyThread.
        new Thread(mThread).start();
        lv_current.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long rid = Long.parseLong(mCurrentList.get(position)
                                .get("rid").toString());
            }
        });
    }

    // 定义适配器的部分
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCurrentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurrentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view and the holder stored in its tag, and only inflates and
            // looks up the views when there is no view to reuse.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_details_current_project_summary,
                        parent, false);
                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.detail_time);
                holder.tv_amount = (TextView) convertView
                        .findViewById(R.id.tv_amount);
                holder.tv_rate = (TextView) convertView
                        .findViewById(R.id.tv_rate);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // rid is parsed as epoch milliseconds for the date, and roi is scaled by 100 and put
            // into the rate string resource.
            Map<String, Object> itemMap = mCurrentList.get(position);
            String amount = itemMap.get("amount").toString();
            String time = format.format(new Date(Long.parseLong(itemMap
                    .get("rid").toString())));
            String rate = itemMap.get("roi").toString();
            String rateStr = decimalFormat.format(Double.parseDouble(rate)*100) + "%";

            holder.tv_time.setText(time);
            holder.tv_amount.setText(amount);
            holder.tv_rate.setText(String.format(getResources().getString(R.string.project_summary_rate),rateStr));

            return convertView;
        }

        private class ViewHolder {
            public TextView tv_time;
            public TextView tv_amount;
            public TextView tv_rate;
        }
    }

    //新建线程，加载现投数据
    class MyThread implements Runnable {

        @Override
        public void run() {
            // Blocking call on the worker thread; it reassigns resultMap so the posted runnable
            // reads the fresh result.
            resultMap = ServerProxy.queryInvestProjectSummary(
                    TYPE_INVEST_CURRENT, -1L, 50);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty map is treated as a timeout, a toast is shown, and the list is
                    // never attached.
                    if (resultMap.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "服务器响应超时",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        resultCode = resultMap.get("code").toString();
                        // Code "0" means success, and each element of data becomes a map holding
                        // its rid, amount and roi.
                        if ("0".equals(resultCode)) {
                            try {
                                JSONArray queueArray = (JSONArray) resultMap
                                        .get("data");
                                for (int i = 0; i < queueArray.length(); i++) {
                                    JSONObject queueObject = queueArray
                                            .getJSONObject(i);
                                    // 包装数据
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("rid", queueObject.get("rid"));
                                    map.put("amount", queueObject.get("amount"));
                                    map.put("roi", queueObject.get("roi"));
                                    mCurrentList.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // One or more parsed rows send message 0; none sends message 1.
                            if (!mCurrentList.isEmpty()) {
                                handler.sendMessage(handler.obtainMessage(0));
                            } else {
                                handler.sendMessage(handler.obtainMessage(1));
                            }

                        } else {
                            // For other codes, the invalid-session code asks the user to log in
                            // again, and any other code shows the server's message in a toast.
                            if (AlaApplication.ERROR_INVALID_SESSION
                                    .equals(resultCode)) {
                                RateActivity.this.showRelogin();
                            } else {
                                resultMessage = resultMap.get("message").toString();
                                Toast.makeText(getApplicationContext(),
                                        resultMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }

    }
}
