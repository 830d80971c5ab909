/**
 * A receiver of the quote server's messages, registered with the Dispatcher.
 */
public interface msgListener {
  public void process(String command);
  public void processMsg(DDSMessage ddsmsg);
}
