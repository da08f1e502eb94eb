/*
 * Contract for a searchable field's type: allowed operations, format pattern, label function and
 * item renderer.
 */
package com.altador.ui.tools.filter.data;

import java.io.Serializable;
import java.util.List;

public interface FieldType extends Serializable{
	public List<String> getAvailableOperations();
	public String getFormatPattern();
	public String getLabelFunction();
	public String getItemRender();
}
