package com.pelvelin.cashdroid.controls;

/**
 * The job for fading out the value indicator after a specified
 * amount of idle time.
 */
final class IdleCheckRunnable implements Runnable
{
  final ChartLineView chart;
  private long startTime;

  /**
   * Initializes a new IdleCheckRunnable instance.
   *
   * @param chart The chart whose value indicator is to be
   *              faded.
   */
  IdleCheckRunnable(final ChartLineView chart)
  {
    super();
    this.chart = chart;
    // Captured at construction, so any touch after this keeps the indicator shown.
    startTime = System.currentTimeMillis();
  }

  /**
   * Hides the value indicator if nothing has touched it since
   * the job started.
   */
  public final void run()
  {
    // Hides both sides only if the last touch came before this job was created.
    if (chart.lastTouchTime < startTime)
    {
      chart.hideLeft(false);
      chart.hideRight(false);
    }
  }
}
