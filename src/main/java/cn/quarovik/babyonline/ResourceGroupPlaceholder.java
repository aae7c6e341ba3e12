/*
 * Final class that declares no fields or methods, so it holds no state and does nothing.
 */
package cn.quarovik.babyonline;

public final class ResourceGroupPlaceholder {
}
