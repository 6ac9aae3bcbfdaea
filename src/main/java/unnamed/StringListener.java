package unnamed;

/** 
Represents a listener that receives an action id with its string data
 */
public interface StringListener {
	public void onResult(int actionId ,String[] actionData);
}
