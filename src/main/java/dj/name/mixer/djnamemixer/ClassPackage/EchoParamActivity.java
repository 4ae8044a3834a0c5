/*
 * Lets the user pick one echo setting from a list, with the int extra "pp" choosing which one.
 * Types 1, 2 and 4 list the strings of R.array.in_out_gain; every other type lists numbers from
 * 100 to 1900 in steps of 10. The adapter ticks the row whose text equals the AppConfig field for
 * the type. A tap stores that row's text in the field and closes the screen. Type 4 shows the gain
 * strings but, falling to the last branch, reads and writes echoDecay.
 */
package dj.name.mixer.djnamemixer.ClassPackage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import dj.name.mixer.djnamemixer.AppConfig;
import dj.name.mixer.djnamemixer.R;

import java.util.ArrayList;

public class EchoParamActivity extends AppCompatActivity {
    RecyclerView paramList;
    EchoParamAdapter adapter;
    /**
     * Filled once in onCreate with 181 strings, "100" at index 0 up to "1900" at index 180.
     */
    ArrayList<String> values = new ArrayList<>();
    int paramType = -1;      // 1 = in gain, 2 = out gain, 3 = delay, otherwise decay

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        paramList = findViewById(R.id.recyclerView);

        // (1900 - 100) / 10 + 1 = 181 entries, since 1900 is included by the <= bound.
        for (int i = 100; i <= 1900; i += 10) {
            values.add(i + "");
        }

        // With no extra the value is -1, which takes the last branch in each check: the decay
        // title, the numeric list and echoDecay.
        paramType = getIntent().getIntExtra("pp", -1);
        if (paramType == 1)
            getSupportActionBar().setTitle(getString(R.string.in_gain));
        else if (paramType == 2)
            getSupportActionBar().setTitle(getString(R.string.out_gain));
        else if (paramType == 3)
            getSupportActionBar().setTitle(getString(R.string.delay));
        else
            getSupportActionBar().setTitle(getString(R.string.decay));

        adapter = new EchoParamAdapter();

        paramList.setHasFixedSize(true);
        paramList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        paramList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class EchoParamAdapter extends RecyclerView.Adapter {

        public EchoParamHolder createHolder(ViewGroup parent, int viewType) {
            return new EchoParamHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        public void bindHolder(EchoParamHolder holder, @SuppressLint("RecyclerView") int position) {

            holder.row.setBackgroundColor(getResources().getColor(R.color.white));

            // This condition must match the one in getItemCount, or positions would index past the
            // chosen list.
            holder.titleView.setText(paramType == 1 || paramType == 2 || paramType == 4 ? getResources().getStringArray(R.array.in_out_gain)[position] : values.get(position));

            // Ticks the row whose text equals the stored value for this type: 1 inGain, 2
            // outGain, 3 echoDelay, anything else echoDecay. Matching is by exact string, so
            // stored values must use the same text as the list.
            if(paramType == 1 ? AppConfig.inGain.equals(holder.titleView.getText().toString()) : paramType == 2 ? AppConfig.outGain.equals(holder.titleView.getText().toString()) : paramType == 3 ? AppConfig.echoDelay.equals(holder.titleView.getText().toString()) : AppConfig.echoDecay.equals(holder.titleView.getText().toString())) {
               holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tickIcon.setVisibility(View.GONE);
            }

            // The listener captures this holder, and the text it stores is read when the click
            // happens.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Storing the row's displayed text keeps the saved value identical to the
                    // string the tick check compares against.
                    if(paramType == 1)
                        AppConfig.inGain = holder.titleView.getText().toString();
                    else if(paramType == 2)
                        AppConfig.outGain = holder.titleView.getText().toString();
                    else if(paramType == 3)
                        AppConfig.echoDelay = holder.titleView.getText().toString();
                    else
                        AppConfig.echoDecay = holder.titleView.getText().toString();

                    // Nothing is returned to the caller; the new value is seen only through the
                    // AppConfig static field.
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // For example type 3 gives 181 rows from values, while types 1, 2 and 4 give as many
            // rows as the resource array has.
            return paramType == 1 || paramType == 2 || paramType == 4 ? getResources().getStringArray(R.array.in_out_gain).length : values.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
            bindHolder((EchoParamHolder) viewHolder, i);
        }

        class EchoParamHolder extends RecyclerView.ViewHolder {

            android.widget.RelativeLayout row, playPauseButton;
            android.widget.TextView titleView;
            android.widget.ImageView thumbnail, tickIcon;

            /**
             * Looks up the shared row layout's views and hides the thumbnail, leaving the text and
             * the tick.
             */
            EchoParamHolder(View itemView) {
                super(itemView);
                row = itemView.findViewById(R.id.rel);
                titleView = itemView.findViewById(R.id.pretv);
                playPauseButton = itemView.findViewById(R.id.playPause);
                tickIcon = itemView.findViewById(R.id.ticked);
                thumbnail = itemView.findViewById(R.id.img);
                thumbnail.setVisibility(View.GONE);
            }
        }
    }
}
