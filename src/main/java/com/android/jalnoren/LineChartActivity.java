/*
 * Shows a line chart of a flat series at 2.5 over seven x positions, with one labelled final
 * point, date labels along the bottom and percentage labels on the left. onCreate wires the
 * animate button and the touch listener, fills the random table, builds the chart data, then turns
 * off automatic viewport calculation and fixes the viewport by hand. The data object built once in
 * generateData is shared with prepareDataAnimation, which edits its points in place before each
 * animation.
 */
package com.android.jalnoren;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class LineChartActivity extends BaseActivity {
  public static final int COLOR_BLUE = Color.parseColor("#38c2c4");
  public static final int COLOR_RED = Color.parseColor("#ff7249");
  private Button btn_anim;
  private LineChartView chart;
  private LineChartData data;
  private int numberOfLines = 1;
  private int maxNumberOfLines = 4;
  private int numberOfPoints = 7;

  /**
   * Field initializers run in textual order, so this 4 by 7 table relies on maxNumberOfLines and
   * numberOfPoints being declared above it; if it were moved higher, both would still be 0 and the
   * table would be empty.
   */
  float[][] randomNumbersTab = (float[][]) Array.newInstance(float.class, maxNumberOfLines, numberOfPoints);
  private boolean hasLines = true;
  private boolean hasPoints = true;
  /**
   * Index 0 colours the lines, axis text and value labels; index 1 is used only for the points of
   * the flat series.
   */
  private int[] colors = new int[] { COLOR_BLUE, COLOR_RED };
  /**
   * generateData reads rates[0] through rates[rateRange-1], so rateRange must not exceed this
   * length of 4.
   */
  private int[] rates = new int[] { 5, 10, 15, 20 };
  /**
   * The x axis labels positions 0 to dateRange-2 from this array, so with dateRange 7 all six
   * entries are used and position 6 gets the fixed text instead.
   */
  private double dates[] = new double[] { 3.5, 3.6, 3.7, 3.8, 3.9, 3.1 };
  private int rateRange = 4;
  private int dateRange = 7;

  @Override
  protected void onCreate(Bundle arg0) {
    super.onCreate(arg0);

    setContentView(R.layout.activity_chart);

    btn_anim = (Button) findViewById(R.id.btn_anim);
    btn_anim.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        prepareDataAnimation();
        // Targets must be set first, because the animation moves each point from its current value
        // to its target.
        chart.startDataAnimation();
      }
    });

    chart = (LineChartView) findViewById(R.id.chart);
    chart.setOnValueTouchListener(new ValueTouchListener());

    generateValues();

    generateData();

    // Disable viewport recalculations, the viewport is set manually in resetViewport().
    chart.setViewportCalculationEnabled(false);

    resetViewport();
  }

  /**
   * Fills randomNumbersTab with random values between 0 and 100.
   */
  private void generateValues() {
    for (int i = 0; i < maxNumberOfLines; ++i) {
      for (int j = 0; j < numberOfPoints; ++j) {
        randomNumbersTab[i][j] = (float) Math.random() * 100f;
      }
    }
  }

  /**
   * Builds a flat line at 2.5, a single labelled point for today, and the date and rate axes.
   */
  private void generateData() {
    List<Line> lines = new ArrayList<Line>();
    for (int i = 0; i < numberOfLines; ++i) {

      List<PointValue> values = new ArrayList<PointValue>();
      for (int j = 0; j < numberOfPoints; ++j) {
        // Each point sits at x = j and y 2.5. Because the y ticks are placed at 0 to 3, this draws
        // the line halfway between the third and fourth tick labels.
        values.add(new PointValue(j, (float) 2.5));
      }
      Line line = new Line(values);
      line.setColor(colors[0]);
      line.setHasLines(hasLines);
      line.setHasPoints(hasPoints);
      line.setPointColor(colors[1]);
      line.setHasLabels(false);
      line.setFormatter(new SimpleLineChartValueFormatter(2));
      lines.add(line);
    }

    List<PointValue> values = new ArrayList<PointValue>();
    // A second, one-point line at x 6 overlays the last point of the flat series, so only that
    // point shows a value label, formatted with two decimal digits.
    values.add(new PointValue(6, (float) 2.5));
    Line line = new Line(values);
    line.setColor(colors[0]);
    line.setHasLines(hasLines);
    line.setHasPoints(hasPoints);

    line.setPointColor(colors[0]);

    line.setHasLabels(true);
    line.setFormatter(new SimpleLineChartValueFormatter(2));
    lines.add(line);

    data = new LineChartData(lines);

    // X轴刻度
    List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
    for (int i = 0; i < dateRange - 1; ++i) {
      axisValuesX.add(new AxisValue(i).setLabel(String.valueOf(dates[i])));
    }
    axisValuesX.add(new AxisValue(dateRange - 1).setLabel("今天"));
    Axis dateAxis = new Axis(axisValuesX).setHasLines(true).setTextColor(colors[0]);
    data.setAxisXBottom(dateAxis);

    // Y轴刻度
    List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
    for (int i = 0; i < rateRange; ++i) {
      // Ticks sit at y 0, 1, 2, 3 with labels 5%, 10%, 15%, 20%, so label i marks y = i, not the
      // rate value itself.
      axisValuesY.add(new AxisValue(i).setLabel(formatRate(rates[i])));
    }
    Axis tempoAxis = new Axis(axisValuesY).setHasLines(true).setMaxLabelChars(4).setTextColor(colors[0]);
    data.setAxisYLeft(tempoAxis);

    data.setValueLabelBackgroundEnabled(false);

    data.setValueLabelsTextColor(colors[0]);

    chart.setLineChartData(data);

  }

  /**
   * 格式化曲线数值
   */
  private String formatRate(int value) {
    StringBuilder sb = new StringBuilder();
    sb.append(String.valueOf(value)).append('%');
    return sb.toString();
  }

  /**
   * Sets the maximum and current viewport of the chart manually.
   */
  private void resetViewport() {
    // Maximum viewport height range is (0,100), the current one shows (0,4)
    final Viewport v = new Viewport(0, 4, 7, 0);
    // Viewport arguments are left, top, right, bottom. Both viewports span x 0 to 7, which leaves
    // room to the right of the last point at 6, while y may be scrolled up to 100.
    Viewport vMax = new Viewport(0, 100, 7, 0);

    chart.setMaximumViewport(vMax);
    chart.setCurrentViewport(v);

    chart.setViewportCalculationEnabled(false);
  }

  /**
   * Sets random target Y values (0 to 10) for all points before the data animation.
   */
  private void prepareDataAnimation() {
    for (Line line : data.getLines()) {
      for (PointValue value : line.getValues()) {
        // X is kept and y gets a random target in [0, 10). Targets above 4 end outside the current
        // window (0 to 4) but stay inside the maximum viewport, and every line, including the
        // one-point label line, moves independently.
        value.setTarget(value.getX(), (float) Math.random() * 10);
      }
    }

  }

  private class ValueTouchListener implements LineChartOnValueSelectListener {

    @Override
    public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
      // The toast text comes from the point's own string form.
      Toast.makeText(getApplicationContext(), "Selected: " + value, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValueDeselected() {
    }
  }

}
