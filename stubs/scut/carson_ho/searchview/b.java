package scut.carson_ho.searchview;

/** Part of the SearchView stand-in: told when the user taps back. */
public interface b
{
    void a();
}
