package testtext;

public class TestText {
  static int firstInList;
}
