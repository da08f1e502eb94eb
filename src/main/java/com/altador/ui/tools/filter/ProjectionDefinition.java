/*
 * Base for projection requests that turn into an IProjectionAltador once a criteria is known.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.dataprovider.IProjectionAltador;

public abstract class ProjectionDefinition{
	
	public abstract IProjectionAltador execute(ICriteriaAltador criteria);

}
