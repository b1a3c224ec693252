/*
 * Declares no members, so it behaves exactly like androidx FileProvider.
 */
package com.taldedor.player;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
