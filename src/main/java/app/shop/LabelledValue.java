package app.shop;

/**
 * Plain holder with public fields; it shows as its name.
 */
public class LabelledValue  {

    public int id;
    
    public String name;
    
    public String label;
    
    public String value;

    /**
     * The text a spinner on an ArrayAdapter shows for the entry.
     */
    @Override
    public String toString() {
        return name;
    }
}
