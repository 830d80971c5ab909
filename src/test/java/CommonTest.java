/*
 * Checks amsSizeString's steps to K, M and B, its three-decimal rounding and sign, and that
 * non-numbers pass through.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonTest {
  @Test
  public void amsSizeStringRules() {
    // 1234567 / 1000 / 1000 = 1.234567, which rounds to 1.235 with unit M.
    assertEquals("1.235M", Common.amsSizeString("1234567", true));
    assertEquals("85.5", Common.amsSizeString("85.5", true));
    assertEquals("1K", Common.amsSizeString("1000", true));
    assertEquals("-6.3K", Common.amsSizeString("-6300", true));
    assertEquals("2.5B", Common.amsSizeString("2500000000", true));
    assertEquals("1,234,567", Common.amsSizeString("1234567", false));
    assertEquals("n/a", Common.amsSizeString("n/a", true));
  }
}
