/*
 * Factories for projection wrappers whose Hibernate Projection is built only when resolve is
 * called with the criteria. Every wrapper except RowCountProjection has a private constructor, so
 * callers get one through the static methods. Each wrapper hands its property name to Hibernate's
 * Projections as given and adds no alias, unlike OrderAltador, so names must already be
 * alias-qualified, as ProjectionFieldDefinition provides.
 */
package com.altador.ui.tools.filter;

import com.altador.ui.tools.dataprovider.ICriteriaAltador;
import com.altador.ui.tools.dataprovider.IProjectionAltador;

import java.util.ArrayList;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;

public class ProjectionsAltador {

    /**
     * Counts result rows and ignores both criteria arguments; it is the only wrapper here with an
     * implicit public constructor.
     */
    public static class RowCountProjection implements IProjectionAltador {
        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.rowCount();
        }
    }

    /**
     * Counts values of the given property through Projections.count.
     */
    public static class CountProjection implements IProjectionAltador {
        String propertyName;

        private CountProjection(String propertyName) {
            this.propertyName = propertyName;
        }

        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.count(propertyName);
        }
    }

    /**
     * Sums the given property through Projections.sum.
     */
    public static class SumProjection implements IProjectionAltador {
        String propertyName;

        private SumProjection(String propertyName) {
            this.propertyName = propertyName;
        }

        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.sum(propertyName);
        }
    }

    /**
     * Groups results by the property; together with rowCount or sum inside a ProjectionsList it
     * gives per-group totals.
     */
    public static class GroupProperty implements IProjectionAltador {
        String propertyName;

        private GroupProperty(String propertyName) {
            this.propertyName = propertyName;
        }

        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.groupProperty(propertyName);
        }
    }

    /**
     * Selects one property's value; ProjectionFieldDefinition builds one from an aliased name.
     */
    public static class PropertyProjection implements IProjectionAltador {
        String propertyName;

        private PropertyProjection(String propertyName) {
            this.propertyName = propertyName;
        }

        @Override
        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.property(propertyName);
        }
    }

    /**
     * Takes the greatest value of the property.
     */
    public static class MaxProjection implements IProjectionAltador {
        String propertyName;

        private MaxProjection(String propertyName) {
            this.propertyName = propertyName;
        }

        @Override
        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.max(propertyName);
        }
    }

    /**
     * Takes the smallest value of the property.
     */
    public static class MinProjection implements IProjectionAltador {
        String propertyName;

        private MinProjection(String propertyName) {
            this.propertyName = propertyName;
        }

        @Override
        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            return Projections.min(propertyName);
        }
    }

    /**
     * Composite projection that resolves each child in the order it was added and passes the same
     * two criteria to each. The Hibernate ProjectionList keeps that order, and an empty list
     * resolves to an empty ProjectionList.
     */
    public static class ProjectionsList implements IProjectionAltador {
        private ArrayList<IProjectionAltador> projections = new ArrayList<IProjectionAltador>();

        private ProjectionsList() {
        }

        public Projection resolve(ICriteriaAltador criteriaAltador, Criteria nativeCriteria) {
            ProjectionList list = Projections.projectionList();
            for (IProjectionAltador proj : projections) {
                list.add(proj.resolve(criteriaAltador, nativeCriteria));
            }
            return list;
        }

        /**
         * Returns this list, so calls such as
         * projectionsList().add(groupProperty("a")).add(rowCount()) can be chained.
         */
        public ProjectionsList add(IProjectionAltador projection) {
            projections.add(projection);
            return this;
        }
    }

    public static IProjectionAltador rowCount() {
        return new RowCountProjection();
    }

    public static IProjectionAltador count(String propertyName) {
        return new CountProjection(propertyName);
    }

    public static IProjectionAltador groupProperty(String propertyName) {
        return new GroupProperty(propertyName);
    }

    /**
     * Returns the concrete type, not the interface, so that add stays reachable for chaining.
     */
    public static ProjectionsList projectionsList() {
        return new ProjectionsList();
    }

    public static IProjectionAltador property(String name){
        return new PropertyProjection(name);
    }

    public static IProjectionAltador max(String name){
        return new MaxProjection(name);
    }

    public static IProjectionAltador min(String name){
        return new MinProjection(name);
    }

    public static IProjectionAltador sum(String name){
        return new SumProjection(name);
    }

}
