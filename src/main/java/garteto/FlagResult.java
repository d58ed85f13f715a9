package garteto;

public final class FlagResult extends CommResult {
    public boolean flag;
}
