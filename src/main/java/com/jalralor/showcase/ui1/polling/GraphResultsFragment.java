/*
 * Shows one poll question's results as a pie chart and a horizontal bar chart, where each slice
 * and bar is an answer option's share of the summed trackCount values, along with the question
 * title and that sum. The question comes in through the one-argument constructor, which also
 * stores it as JSON in the arguments bundle; onCreate reads it back from there when the fragment
 * was re-created through the empty constructor. onCreateView only inflates the layout and finds
 * the views, and onViewCreated then fills them, so it depends on both of those having run first.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.jalralor.showcase.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GraphResultsFragment extends Fragment {

    private PieChart pieChart;
    private HorizontalBarChart barChart;
    private TextView titleTV;
    private TextView numOfParticipantsTV;

    /**
     * The question whose counts are drawn, set either by the constructor or from the arguments in
     * onCreate, and read only in onViewCreated.
     */
    private PollingObject.PollQuestion pollQuestion;

    /**
     * Used when the fragment is re-created; pollQuestion stays null here until onCreate reads it
     * from the arguments.
     */
    public GraphResultsFragment() {
    }

    public GraphResultsFragment(PollingObject.PollQuestion pollQuestion) {
        this.pollQuestion = pollQuestion;
        Bundle arguments = new Bundle();
        // The question is stored as a JSON string, so the whole object fits in the bundle as one
        // string; the key must match the one read in onCreate.
        arguments.putString("pollQuestion", new Gson().toJson(pollQuestion));
        setArguments(arguments);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system: the question comes back from the arguments.
        if (pollQuestion == null) {
            pollQuestion = new Gson().fromJson(requireArguments().getString("pollQuestion"), PollingObject.PollQuestion.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_graph_results, container, false);

        pieChart = view.findViewById(R.id.polling_results_pie_chart);
        barChart = view.findViewById(R.id.polling_results_bar_chart);
        titleTV = view.findViewById(R.id.polling_results_title);
        numOfParticipantsTV = view.findViewById(R.id.polling_results_number);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        titleTV.setText(pollQuestion.getQuestionTitle());
        List<Entry> pieChartEntryList = new ArrayList<>();
        List<BarEntry> barChartEntryList = new ArrayList<>();

        int totalUserAnswers = 0;
        // The total is the sum of every option's trackCount, for example counts 3, 1 and 0 give 4;
        // it is both the percentage denominator below and the number shown as participants.
        for(PollingObject.PollAnswerOption answerOption: pollQuestion.getAnswerOptionList()){
            totalUserAnswers += answerOption.trackCount;
        }

        numOfParticipantsTV.setText("Numbers of participants that answered: " + totalUserAnswers);

        // xIndex is the option's position, and the pie entry, the bar entry and both label lists
        // all use it, so slice i, bar i and label i always describe the same option.
        int xIndex = 0;
        List<String> xValues = new ArrayList<>();
        List<String> barXValues = new ArrayList<>();
        for(PollingObject.PollAnswerOption answerOption: pollQuestion.getAnswerOptionList()){
            // This is the option's share of the total, in percent. For example, counts 3 and 1
            // give 75f and 25f. The float casts keep the fraction, because int division would give
            // 0 for any count below the total. With no answers yet every share is 0.
            float percent = totalUserAnswers == 0 ? 0f : ((float) answerOption.trackCount/  (float) totalUserAnswers * 100f);
            pieChartEntryList.add(new Entry(percent, xIndex));
            barChartEntryList.add(new BarEntry(percent, xIndex));
            // Pie slices get empty labels so they show only their percentage values, while the bar
            // axis gets the answer titles in the same order.
            xValues.add("");
            barXValues.add(answerOption.getAnswerTitle());
            xIndex += 1;
        }

        //start PIE CHART CODE
        PieDataSet dataSet = new PieDataSet(pieChartEntryList, "");
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        // The label list goes in alongside the data set, and each entry's xIndex picks its label
        // from that list.
        PieData pieData = new PieData(xValues, dataSet);
        pieData.setValueTextSize(15f);
        pieData.setValueTextColor(Color.WHITE);

        // The legend is turned off because the slices carry no titles for it to key.
        pieChart.getLegend().setEnabled(false);
        pieChart.setDescription("");

        pieChart.setData(pieData);
        pieChart.animate();
        // invalidate redraws the chart now that new data has been set.
        pieChart.invalidate();
        //end PIE CHART CODE

        //start BAR CHART CODE
        BarDataSet barDataSet = new BarDataSet(barChartEntryList, "");
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        BarData barData = new BarData(barXValues, barDataSet);
        barData.setValueTextColor(Color.WHITE);
        barData.setValueTextSize(15f);

        // Values are drawn inside the bars, which is why their text is set to white above.
        barChart.setDrawValueAboveBar(false);
        barChart.getLegend().setEnabled(false);
        barChart.setDescription("");

        barChart.setData(barData);
        barChart.animate();
        barChart.invalidate();
        //end BAR CHART CODE


    }
}
