/*
 * Empty FileProvider subclass that inherits all its behavior from androidx.
 */
package hu.calreno.ladiesdiary.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
