/*
 * Wraps an existing Hibernate Dialect and forwards nearly every query to it: type names, identity
 * and sequence SQL, paging, locking, DDL fragments, quoting and capability flags. It adds the
 * column-modify fragment and text limit that CTPDBDialect requires. The constructor copies the
 * wrapped dialect's SQL functions and default properties into the proxy's own inherited maps,
 * because those accessors are not overridden here and so are never forwarded.
 * getModifyColumnString quotes names through this proxy, so its quote characters come from the
 * wrapped dialect. hashCode, equals and toString delegate as well, so the proxy hashes and prints
 * like the dialect it wraps.
 */
package org.hibernate.dialect.resolver;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.MappingException;
import org.hibernate.dialect.CTPDBDialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.lock.LockingStrategy;
import org.hibernate.exception.SQLExceptionConverter;
import org.hibernate.exception.ViolatedConstraintNameExtracter;
import org.hibernate.mapping.Column;
import org.hibernate.persister.entity.Lockable;
import org.hibernate.sql.CaseFragment;
import org.hibernate.sql.JoinFragment;

/**
 * 
 * 代理已有的 Dialect，把调用转给它，并补充 CTPDBDialect 的方法
 *
 */
public class CTPDBDialectProxy extends Dialect implements CTPDBDialect{

    /**
     * Set once by the constructor and never replaced. The constructor and every forwarding method
     * dereference it, so building a proxy around null throws NullPointerException. Dialect
     * methods not overridden in this class run Dialect's own code on the proxy itself, not on this
     * wrapped dialect.
     */
    private final Dialect proxy;
    
    /*(non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Hashes exactly as the wrapped dialect does, so a proxy and its wrapped dialect produce
        // the same hash code.
        return proxy.hashCode();
    }


    /*(non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // The identity check comes first, so a proxy always equals itself, whatever the wrapped
        // dialect's equals would answer for it.
        if (o == this) {
            return true;
        }
        // Any other object is judged by the wrapped dialect's equals, with o as the argument. The
        // outcome for a given object therefore follows that dialect's equality rules, not a rule
        // kept by the proxy.
        return proxy.equals(o);
    }


    /*(non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Any text built from this object shows the wrapped dialect's description rather than this
        // class's.
        return proxy.toString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getTypeName(int)
     */
    public String getTypeName(int code) throws HibernateException {
        // Resolved entirely by the wrapped dialect's type registrations. Any HibernateException it
        // throws for an unmapped code reaches the caller unchanged.
        return proxy.getTypeName(code);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getTypeName(int, int, int, int)
     */
    public String getTypeName(int code, int length, int precision, int scale) throws HibernateException {
        // Length, precision and scale pass through untouched. Which of them the wrapped dialect
        // uses to pick a name, for example a length of 255 for a VARCHAR code, is that dialect's
        // own rule.
        return proxy.getTypeName(code, length, precision, scale);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCastTypeName(int)
     */
    public String getCastTypeName(int code) {
        // The cast type name for a JDBC code is the wrapped dialect's choice. It can therefore
        // differ from the column type name that getTypeName returns for the same code.
        return proxy.getCastTypeName(code);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getHibernateTypeName(int)
     */
    public String getHibernateTypeName(int code) throws HibernateException {
        // Both overloads that map a JDBC code to a Hibernate type name forward, so reading a
        // column back uses the wrapped database's mapping.
        return proxy.getHibernateTypeName(code);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getHibernateTypeName(int, int, int, int)
     */
    public String getHibernateTypeName(int code, int length, int precision, int scale) throws HibernateException {
        return proxy.getHibernateTypeName(code, length, precision, scale);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getKeywords()
     */
    public Set getKeywords() {
        // Returns whatever set the wrapped dialect returns. This method never reads the keywords
        // the proxy itself inherits from Dialect.
        return proxy.getKeywords();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getNativeIdentifierGeneratorClass()
     */
    public Class getNativeIdentifierGeneratorClass() {
        // The generator class is the wrapped dialect's choice. It therefore agrees with the
        // identity and sequence flags forwarded below.
        return proxy.getNativeIdentifierGeneratorClass();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsIdentityColumns()
     */
    public boolean supportsIdentityColumns() {
        // Identity-column support: this flag and every identity method through
        // getIdentityInsertString forward together. Flags and SQL therefore come from one
        // database, and a caller never pairs the wrapped dialect's answer with Dialect's generic
        // one.
        return proxy.supportsIdentityColumns();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsInsertSelectIdentity()
     */
    public boolean supportsInsertSelectIdentity() {
        return proxy.supportsInsertSelectIdentity();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#hasDataTypeInIdentityColumn()
     */
    public boolean hasDataTypeInIdentityColumn() {
        return proxy.hasDataTypeInIdentityColumn();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#appendIdentitySelectToInsert(java.lang.String)
     */
    public String appendIdentitySelectToInsert(String insertString) {
        // The insert string goes to the wrapped dialect unchanged. Whatever it appends to fetch
        // the generated key is that dialect's syntax.
        return proxy.appendIdentitySelectToInsert(insertString);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getIdentitySelectString(java.lang.String, java.lang.String, int)
     */
    public String getIdentitySelectString(String table, String column, int type) throws MappingException {
        // Table, column and JDBC type are forwarded as given. A MappingException from a wrapped
        // dialect without identity support propagates to the caller.
        return proxy.getIdentitySelectString(table, column, type);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getIdentityColumnString(int)
     */
    public String getIdentityColumnString(int type) throws MappingException {
        return proxy.getIdentityColumnString(type);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getIdentityInsertString()
     */
    public String getIdentityInsertString() {
        return proxy.getIdentityInsertString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsSequences()
     */
    public boolean supportsSequences() {
        // Sequence support: the flag, the next-value SQL, and the create, drop and query strings
        // all come from the wrapped dialect. A caller that checks supportsSequences and then asks
        // for SQL therefore gets both answers from the same database.
        return proxy.supportsSequences();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsPooledSequences()
     */
    public boolean supportsPooledSequences() {
        return proxy.supportsPooledSequences();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getSequenceNextValString(java.lang.String)
     */
    public String getSequenceNextValString(String sequenceName) throws MappingException {
        return proxy.getSequenceNextValString(sequenceName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getSelectSequenceNextValString(java.lang.String)
     */
    public String getSelectSequenceNextValString(String sequenceName) throws MappingException {
        return proxy.getSelectSequenceNextValString(sequenceName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCreateSequenceStrings(java.lang.String)
     */
    public String[] getCreateSequenceStrings(String sequenceName) throws MappingException {
        // This overload is forwarded on its own rather than routed through the three-argument form
        // here. Whatever defaults the wrapped dialect applies for it therefore stay in force.
        return proxy.getCreateSequenceStrings(sequenceName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCreateSequenceStrings(java.lang.String, int, int)
     */
    public String[] getCreateSequenceStrings(String sequenceName, int initialValue, int incrementSize) throws MappingException {
        // Initial value and increment reach the wrapped dialect exactly as passed; for example, 1
        // and 50 arrive as 1 and 50. No range check happens in the proxy.
        return proxy.getCreateSequenceStrings(sequenceName, initialValue, incrementSize);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getDropSequenceStrings(java.lang.String)
     */
    public String[] getDropSequenceStrings(String sequenceName) throws MappingException {
        return proxy.getDropSequenceStrings(sequenceName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getQuerySequencesString()
     */
    public String getQuerySequencesString() {
        return proxy.getQuerySequencesString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getSelectGUIDString()
     */
    public String getSelectGUIDString() {
        return proxy.getSelectGUIDString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsLimit()
     */
    public boolean supportsLimit() {
        // Paging: the support flags, parameter order and getLimitString all forward together. A
        // caller that binds limit parameters according to these flags must see the same
        // placeholders that getLimitString writes. Answers from two different dialects could bind
        // offset and limit to the wrong positions.
        return proxy.supportsLimit();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsLimitOffset()
     */
    public boolean supportsLimitOffset() {
        return proxy.supportsLimitOffset();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsVariableLimit()
     */
    public boolean supportsVariableLimit() {
        return proxy.supportsVariableLimit();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#bindLimitParametersInReverseOrder()
     */
    public boolean bindLimitParametersInReverseOrder() {
        // The parameter order must match the SQL the wrapped dialect's getLimitString writes,
        // which is why it is not left to Dialect's default.
        return proxy.bindLimitParametersInReverseOrder();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#bindLimitParametersFirst()
     */
    public boolean bindLimitParametersFirst() {
        return proxy.bindLimitParametersFirst();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#useMaxForLimit()
     */
    public boolean useMaxForLimit() {
        // Whether the bound value is a row count or a last-row number is decided by the wrapped
        // dialect. It pairs with the limit SQL that same dialect produces.
        return proxy.useMaxForLimit();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#forceLimitUsage()
     */
    public boolean forceLimitUsage() {
        return proxy.forceLimitUsage();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getLimitString(java.lang.String, int, int)
     */
    public String getLimitString(String query, int offset, int limit) {
        // Offset and limit are passed exactly as received. Any conversion of the first row, such
        // as to a one-based number, happens inside the wrapped dialect, including through
        // convertToFirstRowValue.
        return proxy.getLimitString(query, offset, limit);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#convertToFirstRowValue(int)
     */
    public int convertToFirstRowValue(int zeroBasedFirstResult) {
        return proxy.convertToFirstRowValue(zeroBasedFirstResult);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getLockingStrategy(org.hibernate.persister.entity.Lockable, org.hibernate.LockMode)
     */
    public LockingStrategy getLockingStrategy(Lockable lockable, LockMode lockMode) {
        // The wrapped dialect builds the locking strategy; the proxy passes the lockable and the
        // mode through untouched.
        return proxy.getLockingStrategy(lockable, lockMode);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getForUpdateString(org.hibernate.LockMode)
     */
    public String getForUpdateString(LockMode lockMode) {
        // Locking SQL: every FOR UPDATE and NOWAIT variant forwards. The overloads taking a
        // LockMode, alias list or nothing therefore stay consistent with one another and with
        // forUpdateOfColumns.
        return proxy.getForUpdateString(lockMode);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getForUpdateString()
     */
    public String getForUpdateString() {
        return proxy.getForUpdateString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#forUpdateOfColumns()
     */
    public boolean forUpdateOfColumns() {
        return proxy.forUpdateOfColumns();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsOuterJoinForUpdate()
     */
    public boolean supportsOuterJoinForUpdate() {
        return proxy.supportsOuterJoinForUpdate();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getForUpdateString(java.lang.String)
     */
    public String getForUpdateString(String aliases) {
        return proxy.getForUpdateString(aliases);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getForUpdateNowaitString()
     */
    public String getForUpdateNowaitString() {
        // The NOWAIT forms, with and without aliases, come from the same dialect as the plain FOR
        // UPDATE forms above.
        return proxy.getForUpdateNowaitString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getForUpdateNowaitString(java.lang.String)
     */
    public String getForUpdateNowaitString(String aliases) {
        return proxy.getForUpdateNowaitString(aliases);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#appendLockHint(org.hibernate.LockMode, java.lang.String)
     */
    public String appendLockHint(LockMode mode, String tableName) {
        // The lock mode and table name go to the wrapped dialect, which alone decides whether a
        // hint is added to the table name.
        return proxy.appendLockHint(mode, tableName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#applyLocksToSql(java.lang.String, java.util.Map, java.util.Map)
     */
    public String applyLocksToSql(String sql, LockOptions aliasedLockOptions, Map keyColumnNames) {
        // The SQL, lock options and key-column map go through untouched; the rewritten SQL is the
        // wrapped dialect's.
        return proxy.applyLocksToSql(sql, aliasedLockOptions, keyColumnNames);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCreateTableString()
     */
    public String getCreateTableString() {
        // Table-creation keywords come from the wrapped dialect, so generated DDL matches the
        // wrapped database.
        return proxy.getCreateTableString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCreateMultisetTableString()
     */
    public String getCreateMultisetTableString() {
        return proxy.getCreateMultisetTableString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsTemporaryTables()
     */
    public boolean supportsTemporaryTables() {
        // Temporary tables: the support flag, name generation, create string, postfix, isolation
        // rule and drop-after-use flag all forward. A temporary table is therefore named, created
        // and dropped by one dialect's rules.
        return proxy.supportsTemporaryTables();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#generateTemporaryTableName(java.lang.String)
     */
    public String generateTemporaryTableName(String baseTableName) {
        return proxy.generateTemporaryTableName(baseTableName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCreateTemporaryTableString()
     */
    public String getCreateTemporaryTableString() {
        return proxy.getCreateTemporaryTableString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCreateTemporaryTablePostfix()
     */
    public String getCreateTemporaryTablePostfix() {
        return proxy.getCreateTemporaryTablePostfix();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#performTemporaryTableDDLInIsolation()
     */
    public Boolean performTemporaryTableDDLInIsolation() {
        // The return type is a boxed Boolean. Whatever the wrapped dialect returns, including
        // null, reaches the caller unchanged, so callers must handle null.
        return proxy.performTemporaryTableDDLInIsolation();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#dropTemporaryTableAfterUse()
     */
    public boolean dropTemporaryTableAfterUse() {
        return proxy.dropTemporaryTableAfterUse();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#registerResultSetOutParameter(java.sql.CallableStatement, int)
     */
    public int registerResultSetOutParameter(CallableStatement statement, int position) throws SQLException {
        // Callable statements: registering the out parameter and reading the result set both
        // forward, so registration and retrieval follow the same dialect's convention. A
        // SQLException from either step propagates.
        return proxy.registerResultSetOutParameter(statement, position);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getResultSet(java.sql.CallableStatement)
     */
    public ResultSet getResultSet(CallableStatement statement) throws SQLException {
        return proxy.getResultSet(statement);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsCurrentTimestampSelection()
     */
    public boolean supportsCurrentTimestampSelection() {
        // Current-timestamp support: the flag, the callable marker, the select string and the
        // function name all come from the wrapped dialect. A caller that checks the flag and then
        // runs the string uses one database's syntax.
        return proxy.supportsCurrentTimestampSelection();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#isCurrentTimestampSelectStringCallable()
     */
    public boolean isCurrentTimestampSelectStringCallable() {
        return proxy.isCurrentTimestampSelectStringCallable();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCurrentTimestampSelectString()
     */
    public String getCurrentTimestampSelectString() {
        return proxy.getCurrentTimestampSelectString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCurrentTimestampSQLFunctionName()
     */
    public String getCurrentTimestampSQLFunctionName() {
        return proxy.getCurrentTimestampSQLFunctionName();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#buildSQLExceptionConverter()
     */
    public SQLExceptionConverter buildSQLExceptionConverter() {
        // The converter is built by the wrapped dialect, so SQL errors are translated by its
        // rules, not Dialect's generic ones.
        return proxy.buildSQLExceptionConverter();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getViolatedConstraintNameExtracter()
     */
    public ViolatedConstraintNameExtracter getViolatedConstraintNameExtracter() {
        // Constraint names are pulled out of error messages the way the wrapped database formats
        // them.
        return proxy.getViolatedConstraintNameExtracter();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getSelectClauseNullString(int)
     */
    public String getSelectClauseNullString(int sqlType) {
        // The SQL type is forwarded, so the typed null literal used in select clauses is the
        // wrapped database's.
        return proxy.getSelectClauseNullString(sqlType);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsUnionAll()
     */
    public boolean supportsUnionAll() {
        return proxy.supportsUnionAll();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#createOuterJoinFragment()
     */
    public JoinFragment createOuterJoinFragment() {
        // A new join fragment comes from the wrapped dialect, so outer-join syntax follows that
        // database.
        return proxy.createOuterJoinFragment();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#createCaseFragment()
     */
    public CaseFragment createCaseFragment() {
        // Case expressions are likewise built by the wrapped dialect's fragment class.
        return proxy.createCaseFragment();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getNoColumnsInsertString()
     */
    public String getNoColumnsInsertString() {
        return proxy.getNoColumnsInsertString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getLowercaseFunction()
     */
    public String getLowercaseFunction() {
        return proxy.getLowercaseFunction();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#transformSelectString(java.lang.String)
     */
    public String transformSelectString(String select) {
        // A select string goes to the wrapped dialect and comes back in whatever form it returns,
        // possibly unchanged.
        return proxy.transformSelectString(select);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getMaxAliasLength()
     */
    public int getMaxAliasLength() {
        // The alias length limit reported is the wrapped dialect's, so generated aliases stay
        // within what that database accepts.
        return proxy.getMaxAliasLength();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#toBooleanValueString(boolean)
     */
    public String toBooleanValueString(boolean bool) {
        // The literal written for true and false is the wrapped dialect's, for example 1 and 0 if
        // that database has no boolean literal.
        return proxy.toBooleanValueString(bool);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#openQuote()
     */
    public char openQuote() {
        // getModifyColumnString also uses this through Column.getQuotedName(this). The modify
        // fragment therefore quotes names with the wrapped database's quote characters.
        return proxy.openQuote();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#closeQuote()
     */
    public char closeQuote() {
        // Forwarded alongside openQuote so that both sides of a quoted name come from the same
        // dialect.
        return proxy.closeQuote();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#hasAlterTable()
     */
    public boolean hasAlterTable() {
        // Alter-table and constraint DDL: the flags and fragments from here through
        // getAddPrimaryKeyConstraintString all forward. Generated ALTER statements therefore use
        // the wrapped database's syntax throughout.
        return proxy.hasAlterTable();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#dropConstraints()
     */
    public boolean dropConstraints() {
        return proxy.dropConstraints();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#qualifyIndexName()
     */
    public boolean qualifyIndexName() {
        return proxy.qualifyIndexName();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsUnique()
     */
    public boolean supportsUnique() {
        return proxy.supportsUnique();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsUniqueConstraintInCreateAlterTable()
     */
    public boolean supportsUniqueConstraintInCreateAlterTable() {
        return proxy.supportsUniqueConstraintInCreateAlterTable();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getAddColumnString()
     */
    public String getAddColumnString() {
        return proxy.getAddColumnString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getDropForeignKeyString()
     */
    public String getDropForeignKeyString() {
        return proxy.getDropForeignKeyString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getTableTypeString()
     */
    public String getTableTypeString() {
        return proxy.getTableTypeString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getAddForeignKeyConstraintString(java.lang.String, java.lang.String[], java.lang.String, java.lang.String[], boolean)
     */
    public String getAddForeignKeyConstraintString(String constraintName, String[] foreignKey, String referencedTable, String[] primaryKey, boolean referencesPrimaryKey) {
        // All five arguments pass through in their original order; the constraint clause is built
        // wholly by the wrapped dialect.
        return proxy.getAddForeignKeyConstraintString(constraintName, foreignKey, referencedTable, primaryKey, referencesPrimaryKey);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getAddPrimaryKeyConstraintString(java.lang.String)
     */
    public String getAddPrimaryKeyConstraintString(String constraintName) {
        return proxy.getAddPrimaryKeyConstraintString(constraintName);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#hasSelfReferentialForeignKeyBug()
     */
    public boolean hasSelfReferentialForeignKeyBug() {
        return proxy.hasSelfReferentialForeignKeyBug();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getNullColumnString()
     */
    public String getNullColumnString() {
        // Column null-marker and comment syntax come from the wrapped dialect; supportsCommentOn
        // decides whether the comment strings are used at all.
        return proxy.getNullColumnString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsCommentOn()
     */
    public boolean supportsCommentOn() {
        return proxy.supportsCommentOn();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getTableComment(java.lang.String)
     */
    public String getTableComment(String comment) {
        return proxy.getTableComment(comment);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getColumnComment(java.lang.String)
     */
    public String getColumnComment(String comment) {
        return proxy.getColumnComment(comment);
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsIfExistsBeforeTableName()
     */
    public boolean supportsIfExistsBeforeTableName() {
        // IF EXISTS placement: the before and after flags both forward, so a drop statement never
        // places the clause on both sides.
        return proxy.supportsIfExistsBeforeTableName();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsIfExistsAfterTableName()
     */
    public boolean supportsIfExistsAfterTableName() {
        return proxy.supportsIfExistsAfterTableName();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsColumnCheck()
     */
    public boolean supportsColumnCheck() {
        // Check constraints, cascade delete and unique-with-not-null support are all reported by
        // the wrapped dialect.
        return proxy.supportsColumnCheck();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsTableCheck()
     */
    public boolean supportsTableCheck() {
        return proxy.supportsTableCheck();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsCascadeDelete()
     */
    public boolean supportsCascadeDelete() {
        return proxy.supportsCascadeDelete();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsNotNullUnique()
     */
    public boolean supportsNotNullUnique() {
        return proxy.supportsNotNullUnique();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#getCascadeConstraintsString()
     */
    public String getCascadeConstraintsString() {
        return proxy.getCascadeConstraintsString();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsEmptyInList()
     */
    public boolean supportsEmptyInList() {
        // Query-feature flags from here on forward unchanged. Callers that choose alternative SQL
        // based on them get the wrapped database's capabilities.
        return proxy.supportsEmptyInList();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#areStringComparisonsCaseInsensitive()
     */
    public boolean areStringComparisonsCaseInsensitive() {
        return proxy.areStringComparisonsCaseInsensitive();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsRowValueConstructorSyntax()
     */
    public boolean supportsRowValueConstructorSyntax() {
        return proxy.supportsRowValueConstructorSyntax();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsRowValueConstructorSyntaxInInList()
     */
    public boolean supportsRowValueConstructorSyntaxInInList() {
        return proxy.supportsRowValueConstructorSyntaxInInList();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#useInputStreamToInsertBlob()
     */
    public boolean useInputStreamToInsertBlob() {
        // LOB handling flags, whether blobs are inserted from a stream and how locators behave,
        // come from the wrapped dialect.
        return proxy.useInputStreamToInsertBlob();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsParametersInInsertSelect()
     */
    public boolean supportsParametersInInsertSelect() {
        return proxy.supportsParametersInInsertSelect();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#requiresCastingOfParametersInSelectClause()
     */
    public boolean requiresCastingOfParametersInSelectClause() {
        return proxy.requiresCastingOfParametersInSelectClause();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsResultSetPositionQueryMethodsOnForwardOnlyCursor()
     */
    public boolean supportsResultSetPositionQueryMethodsOnForwardOnlyCursor() {
        return proxy.supportsResultSetPositionQueryMethodsOnForwardOnlyCursor();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsCircularCascadeDeleteConstraints()
     */
    public boolean supportsCircularCascadeDeleteConstraints() {
        return proxy.supportsCircularCascadeDeleteConstraints();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsSubselectAsInPredicateLHS()
     */
    public boolean supportsSubselectAsInPredicateLHS() {
        return proxy.supportsSubselectAsInPredicateLHS();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsExpectedLobUsagePattern()
     */
    public boolean supportsExpectedLobUsagePattern() {
        return proxy.supportsExpectedLobUsagePattern();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsLobValueChangePropogation()
     */
    public boolean supportsLobValueChangePropogation() {
        return proxy.supportsLobValueChangePropogation();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsUnboundedLobLocatorMaterialization()
     */
    public boolean supportsUnboundedLobLocatorMaterialization() {
        return proxy.supportsUnboundedLobLocatorMaterialization();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsSubqueryOnMutatingTable()
     */
    public boolean supportsSubqueryOnMutatingTable() {
        return proxy.supportsSubqueryOnMutatingTable();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsExistsInSelect()
     */
    public boolean supportsExistsInSelect() {
        return proxy.supportsExistsInSelect();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#doesReadCommittedCauseWritersToBlockReaders()
     */
    public boolean doesReadCommittedCauseWritersToBlockReaders() {
        // Isolation-behaviour flags describe the wrapped database's locking, not a proxy-level
        // rule.
        return proxy.doesReadCommittedCauseWritersToBlockReaders();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#doesRepeatableReadCauseReadersToBlockWriters()
     */
    public boolean doesRepeatableReadCauseReadersToBlockWriters() {
        return proxy.doesRepeatableReadCauseReadersToBlockWriters();
    }


    /*(non-Javadoc)
     * @see org.hibernate.dialect.Dialect#supportsBindAsCallableArgument()
     */
    public boolean supportsBindAsCallableArgument() {
        // The last forwarded flag; every method above it delegates the same way, with no added
        // logic.
        return proxy.supportsBindAsCallableArgument();
    }


    /**
     * The dialect is held by reference, not copied. Dialect's constructor runs first and registers
     * defaults on the proxy; the wrapped dialect's functions and default properties are then
     * copied onto the proxy, whose own maps are the ones read through it.
     */
    public CTPDBDialectProxy(Dialect dialect){
        // Forwarding works only after this assignment. The superclass constructor has already run
        // by this point, while proxy was still null.
        this.proxy = dialect;
        // putAll merges by name: a function name present in both maps ends up with the wrapped
        // dialect's definition, and names only the proxy registered stay.
        getFunctions().putAll(dialect.getFunctions());
        // Default properties merge the same way. Entries are copied once here, so keys the wrapped
        // dialect adds to its own map later are not seen through the proxy.
        getDefaultProperties().putAll(dialect.getDefaultProperties());
    }

    /**
     * Builds an ALTER fragment of the form " modify <column> ". The padding spaces keep it
     * separate from whatever text is joined on either side.
     */
    @Override
    public String getModifyColumnString(String colName) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(" modify ");
        // A quoted name such as `order` becomes openQuote, order, closeQuote from the wrapped
        // dialect; with double quotes that gives " modify \"order\" ". A plain name such as age
        // gives " modify age ".
        stringbuilder.append(new Column(colName).getQuotedName(this));
        stringbuilder.append(" ");
        return stringbuilder.toString();
    }

    /**
     * Fixed at -1 instead of forwarded, so every wrapped dialect reports the same value through
     * CTPDBDialect.
     */
    @Override
    public int getTextLimit() {
        return -1;
    }
}
