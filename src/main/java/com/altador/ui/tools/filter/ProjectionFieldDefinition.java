/*
 * Projects one field, which may be a dotted path. execute uses the criteria's own helper, so any
 * join aliases the path needs are made first, and "cliente.nome" can become "0.nome". field must
 * be set before execute, since a null field throws NullPointerException.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.dataprovider.IProjectionAltador;

public class ProjectionFieldDefinition extends ProjectionDefinition {
    private String field;

    @Override
    public IProjectionAltador execute(ICriteriaAltador criteria) {
        CreateCriteriaHelper criteriaHelper = criteria.getCriteriaHelper();
        CreateCriteriaHelper.CriteriaInfo info = criteriaHelper.createCriterias(field);
        String fieldName= info.getPropertyName();



        return ProjectionsAltador.property(fieldName);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
