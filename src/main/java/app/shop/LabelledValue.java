package app.shop;

/**
 * Plain holder with public fields and no behaviour.
 */
public class LabelledValue  {

    public int id;
    
    public String name;
    
    public String label;
    
    public String value;
}
