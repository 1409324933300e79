package sv.graph;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ucar.nc2.NetcdfFileWriteable;

public class ColorGradient implements Serializable
{
    private static final long serialVersionUID = 3266744662760103201L;
    protected List<Color> colors = new ArrayList<Color>();
    
    protected List<Float> dividers = new ArrayList<Float>();
    
    /**
     * Six colors over 0..10 give dividers 0, 2, 4, 6, 8, 10.
     */
    public ColorGradient()
    {
        changeGradient(0, 10);
    }
    
    /**
     * Copies the lists so later changes to either gradient do not affect the other.
     */
    public ColorGradient(ColorGradient cg)
    {
        colors = new ArrayList<Color>(cg.colors);
        dividers = new ArrayList<Float>(cg.dividers);
    }
    
    /**
     * Create a gradient that covers the whole range of colors as a starting point.
     * 
     * minValue (float) - mimimum value for linear mapping
     * maxValue (float) - maximum value for linear mapping
     */
    public void changeGradient(float minValue, float maxValue)
    {
        changeGradient(minValue, maxValue, new Color[]
        {
                Color.MAGENTA,
                Color.BLUE,
                Color.GREEN,
                Color.YELLOW,
                Color.ORANGE,
                Color.RED
        });
    }
    
    public void changeGradient(float rMin, float rMax, Color[] cList)
    {
        changeGradient(rMin, rMax, Arrays.asList(cList));
    }
    
    public void changeGradient(float rMin, float rMax, List<Color> cList)
    {
        if (cList.size() == 0)
        {
            throw new RuntimeException("Empty colors collection");
        }
        colors.clear();
        colors.addAll(cList);
        /*
         * If just 1 color is passed, duplicate it.  Happens when ColorButton runs into an
         * image with only 1 actual color, for example.
         */
        if (colors.size() == 1)
        {
            // At least two colors are kept, so changeRange never divides by colors.size() - 1 ==
            // 0.
            colors.add(colors.get(0));
        }
        
        // The size test must come first. When dividers is empty it is already true, so the
        // short-circuit skips getRangeMin/getRangeMax, which would fail on an empty list.
        if ((colors.size() != dividers.size()) || (rMin != getRangeMin())
            || (rMax != getRangeMax()))
        {
            changeRange(rMin, rMax);
        }
    }
    
    public void changeGradient(float[] values, Color[] colorList)
    {
        if (values.length == 0)
        {
            throw new RuntimeException("Empty dividers array");
        }
        if (colorList.length == 0)
        {
            throw new RuntimeException("Empty colors array");
        }
        if (values.length != colorList.length)
        {
            throw new RuntimeException("Dividers array and colors array need to have the "
                + "same length");
        }
        // Equal neighbouring values are allowed, but a decrease is not.
        for (int idx = 1; idx < values.length; idx++)
        {
            if (values[idx] < values[idx - 1])
            {
                throw new RuntimeException("Dividers array must be sorted in "
                    + "ascending order");
            }
        }
        dividers.clear();
        for (int idx = 0; idx < values.length; idx++)
        {
            dividers.add(values[idx]);
        }
        
        colors.clear();
        colors.addAll(Arrays.asList(colorList));
    }
    
    /**
     * Change just the colors of this gradient, without changing the range (and positions of
     * dividers)
     */
    public void changeColors(List<Color> cList)
    {
        changeGradient(getRangeMin(), getRangeMax(), cList);
    }
    
    /**
     * Changes the min or max value of this gradient.  This will reapportion out the
     * relative placement of the remaining color dividers (values between these).
     * I.e. this moves a range end point, but keeps the other remaining points at the
     * same relative positions in the color list.
     * <p>
     * @param min New minimum value of this gradient
     * @param max New maximum value of this gradient
     */
    public void changeRange(float min, float max)
    {
        rangeCheck(min, max);
        if (colors.size() == 0)
        {
            throw new RuntimeException(
                "Can't change range without any colors in the gradient");
        }
        
        List<Float> spacing = new ArrayList<Float>();
        /*
         * First element isn't actually a spacing, it's a 0 placeholder standing for the
         * minimum end point.
         */
        spacing.add(0f);
        if (dividers.size() > 0)
        {
            // A collapsed range (min equal to max) gives no usable proportions. Only the
            // placeholder is kept and the colors are spread evenly.
            float denom = getRangeMax() - getRangeMin();
            if (denom != 0)
            {
                for (int idx = 1; idx < dividers.size(); idx++)
                {
                    spacing.add((dividers.get(idx) - dividers.get(idx - 1)) / denom);
                }
            }
        }
        if (spacing.size() < colors.size())
        {
            /*
             * We have more colors than spacings.  Spread spacings over remaining
             * colors.
             */
            // The spacings above are fractions of the old range, so each added color takes an
            // even fraction too.
            float spacingStep = 1f / (colors.size() - 1);
            for (int idx = spacing.size(); idx < colors.size(); idx++)
            {
                spacing.add(spacingStep);
            }
        }
        /*
         * If more spacings than colors, we reduce the number of spacings in a mathematically
         * even fashion to fit the number of colors.
         */
        else if (spacing.size() > colors.size())
        {
            /*
             * Removing the point at the beginning as well as the end is OK.  This
             * entire prior spacings collection will be massive scaled to compensate
             * anyway.
             */
            int totalExtra = spacing.size() - colors.size();
            // A fractional step spreads the removals. With 7 spacings and 4 colors, totalExtra is
            // 3 and the step is 7/3, so indices 4, 2 and 0 are removed. Removing from the highest
            // index down keeps the lower indices valid.
            float spacingStep = (float)spacing.size() / totalExtra;
            for (float count = spacing.size() - spacingStep; count >= 0; count -= spacingStep)
            {
                spacing.remove((int)count);
            }
            /*
             * If there are still too many spacings, drop the first element of the list.
             */
            if (spacing.size() > colors.size()) spacing.remove(0);
            if (spacing.size() > colors.size())
            {
                throw new RuntimeException(
                    "Internal bug: extra spacers not restored properly");
            }
        }
        /*
         * Scale factor will be the sum of all spacings.
         */
        float scale = 0;
        for (float secondary : spacing)
        {
            scale += secondary;
        }
        for (int idx = 0; idx < spacing.size(); idx++)
        {
            spacing.set(idx, spacing.get(idx) / scale);
        }
        
        dividers.clear();
        // The end dividers are set to exactly min and max, so rounding in the accumulated sum
        // never shifts the range ends.
        for (int idx = 0; idx < spacing.size(); idx++)
        {
            if (idx == 0)
            {
                dividers.add(min);
            }
            else if (idx == spacing.size() - 1)
            {
                dividers.add(max);
            }
            else
            {
                dividers.add(dividers.get(idx - 1)
                    + (max - min) * spacing.get(idx));
            }
        }
    }
    
    /**
     * Add an indicator color 
     * @param value position of the divider
     * @param color color at that position
     */
    public void addColorDivider(float value, Color color)
    {
        // A value below the current minimum falls through to index 0 in the loop and becomes the
        // new minimum.
        sanityCheck(value);
        /*
         * If we're out of the current range, add at the top or bottom.  These can
         * be adjusted by moving the range thingies and/or changing colors.  If in range,
         * need to insert into the correct array position.
         */
        if (value > getRangeMax())
        {
            /*
             * Want to add the end point as a distinct indicator color.
             */
            colors.add(color);
            // Appending past the maximum makes this value the new range maximum.
            dividers.add(value);
        }
        else if (value != getRangeMax())
        {
            /* 
             * In range, but not the last entry. 
             */
            for (int idx = 0; idx < dividers.size(); idx++)
            {
                // An exact match on an existing divider replaces only its color, and the divider
                // count stays the same.
                if (value == dividers.get(idx))
                {
                    /*
                     * Updating earlier value
                     */
                    colors.set(idx, color);
                    break;
                }
                else if (value < dividers.get(idx))
                {
                    dividers.add(idx, value);
                    colors.add(idx, color);
                    break;
                }
            }
        } 
        else
        {
            /*
             * Updating the last element
             */
            colors.set(colors.size() - 1, color);
        }
    }
    
    /**
     * Call this method to ask the color gradient for the interpolated color for a 
     * sample value in the gradient specturm.
     * @param value Non linearly mapped sample.
     * @return color for linear-mapped sample.
     */
    public Color dataToColor(float value)
    {
        return dataToColor(value, false);
    }
    
    public Color dataToColor(float value, boolean logScale)
    {
        // Values outside [min, max] are rejected, so the loop below always finds a divider.
        if (!isDataInRange(value))
        {
            throw new RuntimeException("Data value is outside of the gradient range");
        }
        float lowerKey = 0;
        float upperKey = 0;
        Color lowerColor = null;
        Color upperColor = null;
        // This finds the first divider at or above the value. Index 0 matches only when the value
        // equals the range minimum, and then both ends take the first color.
        for (int idx = 0; idx < dividers.size(); idx++)
        {
            if (value <= dividers.get(idx))
            {
                upperKey = dividers.get(idx);
                lowerKey = (idx == 0) ? upperKey : dividers.get(idx - 1);
                upperColor = colors.get(idx);
                lowerColor = (idx == 0)? upperColor : colors.get(idx - 1);
                break;
            }
        }
        /*
         * Convert to log scale after find color values, so that we interpolate 
         * colors based on log scaling.
         */
        if (logScale)
        {
            // The keys must be positive here. log10 of zero or a negative number gives infinity or
            // NaN.
            value = (float)Math.log10(value);
            lowerKey = (float)Math.log10(lowerKey);
            upperKey = (float)Math.log10(upperKey);
        }
        // These early returns also cover lowerKey == upperKey, which would otherwise divide by
        // zero below.
        if (value == lowerKey) return lowerColor;
        if (value == upperKey) return upperColor;
        
        /*
         * Linearial interpolation in RGB color space.
         */
        float rDiff = (value - lowerKey) / (upperKey - lowerKey);
        // Multiplying by 1/255 turns 0..255 channel values into the 0..1 floats that Color(float,
        // float, float) expects.
        float red = 0.003921569f * ((upperColor.getRed() - lowerColor.getRed()) * rDiff + 
                                    lowerColor.getRed());
        float grn = 0.003921569f * ((upperColor.getGreen() - lowerColor.getGreen()) * rDiff + 
                                    lowerColor.getGreen());
        float blu = 0.003921569f * ((upperColor.getBlue() - lowerColor.getBlue()) * rDiff + 
                                    lowerColor.getBlue());
        return new Color(red, grn, blu);
    }
    
    public boolean isDataInRange(float data)
    {
        return (data >= getRangeMin() && data <= getRangeMax());
    }
    
    public float getRangeMin()
    {
        return dividers.get(0);
    }
    
    public float getRangeMax()
    {
        return dividers.get(dividers.size() - 1);
    }
    
    public void writeNetCDFValues_Legacy(NetcdfFileWriteable ncFile, String varName)
    {
        ncFile.addVariableAttribute(varName, "mapColorPoints",
            new Integer(colors.size()));
        // Ends are written as points 0 and 1, and interior colors as 2 onward. With 4 colors:
        // mapColor0 = colors[0], mapColor1 = colors[3], mapColor2 = colors[1], mapColor3 =
        // colors[2].
        ncFile.addVariableAttribute(varName, "mapColor0", NetCDFProc.colorEncode(colors.get(0)));
        ncFile.addVariableAttribute(varName, "mapColorPoint0", new Double(dividers.get(0)));

        ncFile.addVariableAttribute(varName, "mapColor1", NetCDFProc.colorEncode(colors.get(
            colors.size() - 1)));
        ncFile.addVariableAttribute(varName, "mapColorPoint1", 
            new Double(dividers.get(colors.size() - 1)));

        for (int idx = 1; idx <= colors.size() - 2; idx++)
        {
            ncFile.addVariableAttribute(varName, "mapColor" + (idx + 1),
                NetCDFProc.colorEncode(colors.get(idx)));
            ncFile.addVariableAttribute(varName, "mapColorPoint" + (idx + 1),
                new Double(dividers.get(idx)));
        }
    }
    
    /**
     * Returns a copy, so callers cannot change the gradient through it.
     */
    public List<Float> getDividers()
    {
        List<Float> newDividers = new ArrayList<Float>(dividers.size());
        newDividers.addAll(dividers);
        return newDividers;
    }
    
    public List<Color> getColors()
    {
        List<Color> newColors = new ArrayList<Color>(colors.size());
        newColors.addAll(colors);
        return newColors;
    }
    
    public float[] getPointArray()
    {
        float[] result = new float[dividers.size()];
        for (int idx = 0; idx < dividers.size(); idx++)
        {
            result[idx] = dividers.get(idx);
        }
        return result;
    }
    
    public Color[] getColorArray()
    {
        return colors.toArray(new Color[colors.size()]);
    }
    
    protected void rangeCheck(float min, float max)
    {
        sanityCheck(min);
        sanityCheck(max);
        // min equal to max is accepted, which gives a zero-width range.
        if (max < min)
        {
            throw new RuntimeException(
                "Invalid range: max needs to be greater than or equal to min");
        }
    }
    
    protected void sanityCheck(float component)
    {
        if (Float.isInfinite(component))
        {
            throw new RuntimeException("Infinite floating point value");
        }
        if (Float.isNaN(component))
        {
            throw new RuntimeException("NaN floating point value");
        }
    }

}
