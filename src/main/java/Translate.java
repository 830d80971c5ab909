/**
 * A part of the window that changes its texts when Common.setLang changes the language.
 */
public interface Translate {
  public void translate();
}
