/*
 * Maps a two-letter country code, ignoring case, to a new calculator for "at", "de" or "it", and
 * returns null for any other code or null. Overloads take a Country, a code plus extra TimeSpan
 * holidays, or a Project whose localisation country picks the calculator and whose holidays map
 * values seed it. Each call builds a fresh calculator, so loaded holiday years are not shared
 * between returned instances.
 */
package at.cdes.bo.date;

import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.project.Project;

import java.io.Serializable;
import java.util.Collection;

public class HolidayCalculatorFactory implements Serializable
{

    private static final long serialVersionUID = 1L;

    public HolidayCalculatorFactory()
    {

    }
    
    public HolidayCalculator getInstance(Country c)
    {
        return getInstance(c.getCode2());
    }
    
    public HolidayCalculator getInstance(String code)
    {
        if(code != null && code.equalsIgnoreCase("at"))
        {
            return new HolidayCalculator_at();
        }
        
        if(code != null && code.equalsIgnoreCase("de"))
        {
            return new HolidayCalculator_de();
        }
        
        if(code != null && code.equalsIgnoreCase("it"))
        {
            return new HolidayCalculator_it();
        }
        
        return null;
        
    }

    /**
     * Same selection; the spans go to the calculator's constructor and are added day by day before
     * any year is loaded.
     */
    public HolidayCalculator getInstance(String code, Collection<TimeSpan> holidays)
    {
        if(code != null && code.equalsIgnoreCase("at"))
        {
            return new HolidayCalculator_at(holidays);
        }
          
        if(code != null && code.equalsIgnoreCase("de"))
        {
            return new HolidayCalculator_de(holidays);
        }
        if(code != null && code.equalsIgnoreCase("it"))
        {
            return new HolidayCalculator_it(holidays);
        }
        
        return null;        
    }

    /**
     * Reads the code through the project's localisation and country for each check; any other
     * code, null included, returns null without reading the holidays map.
     */
    public HolidayCalculator getInstance(Project project)
    {
        
        
        if("at".equalsIgnoreCase(project.getLocalisation().getCountry().getCode2()))
        {
            return new HolidayCalculator_at(project.getHolidays().values());
        }
        
        if("de".equalsIgnoreCase(project.getLocalisation().getCountry().getCode2()))
        {
            return new HolidayCalculator_de(project.getHolidays().values());
        }
        
        if("it".equalsIgnoreCase(project.getLocalisation().getCountry().getCode2()))
        {
            return new HolidayCalculator_it(project.getHolidays().values());
        }
        
       return null;
    }
}
