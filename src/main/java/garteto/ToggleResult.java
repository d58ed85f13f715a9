package garteto;

public final class ToggleResult extends CommResult {
    public boolean enabled;
}
