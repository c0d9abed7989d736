package icepick;

/** Stand-in for Icepick's Bundler: the type of a custom field bundler in an injector's table. */
public interface Bundler<T> {
}
