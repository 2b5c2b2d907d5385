package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

/**
 * A named list type for payee filter entries; it adds no behaviour.
 */
public final class TextElementList extends ArrayList<NullableText> {

}
