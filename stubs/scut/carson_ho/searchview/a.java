package scut.carson_ho.searchview;

/** Part of the SearchView stand-in: told the text when the user searches. */
public interface a
{
    void a(String string);
}
