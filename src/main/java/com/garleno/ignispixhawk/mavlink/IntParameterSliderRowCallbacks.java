/*
 * Maps an integer parameter onto a slider with numSteps positions. Moving the slider writes the
 * interpolated value, and the parameter's last value is converted back into a slider position.
 */
package com.garleno.ignispixhawk.mavlink;

import com.garleno.sharedlibrary.expandable_row_list.SliderRowCallbacks;

public class IntParameterSliderRowCallbacks extends SliderRowCallbacks
{
    Parameter parameter;
    int minValue, maxValue, numSteps;

    IntParameterSliderRowCallbacks(Parameter parameter, int minValue, int maxValue, int numSteps)
    {
        this.parameter = parameter;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.numSteps = numSteps;
    }

    @Override
    public void onProgressChanged(int progress, int fromUser)
    {
        // Linear interpolation with truncating division: min 0, max 100, numSteps 10 and progress
        // 3 give (0*7+100*3)/10 = 30.
        parameter.setDesiredValueS32(((minValue*(numSteps-progress))+(maxValue*progress))/numSteps);
    }

    @Override
    public int getCurrentMax()
    {
        return numSteps;
    }

    @Override
    public int getCurrentProgress()
    {
        return (parameter.getLastValueS32((minValue+maxValue)/2)-minValue)*numSteps/(maxValue-minValue);
    }

}
