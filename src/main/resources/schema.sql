-- Database schema of the engine (PostgreSQL 15): the tables, columns, keys and sequences that
-- its DAOs, beans and SQL strings use. The engine's tables are in the schema ame (the
-- connection's search_path), the machine accounts in csm. It can run again without harm.

CREATE SCHEMA IF NOT EXISTS ame;

CREATE SCHEMA IF NOT EXISTS csm;

-- ids drawn by the code (DBCommonUtil.getIDBIndex, SeqOperator)
CREATE SEQUENCE IF NOT EXISTS ame.app_log_applogindex_sequence;

CREATE SEQUENCE IF NOT EXISTS ame.task_id_sequence;

CREATE SEQUENCE IF NOT EXISTS ame.seq_iso_repository_id;

-- stacks (applications) and what belongs to them

CREATE TABLE IF NOT EXISTS ame.stack (
    stackid                varchar PRIMARY KEY,
    stackname              varchar,
    orgid                  varchar,
    userid                 varchar,
    vdcid                  varchar,
    vpcid                  varchar,
    templateid             varchar,
    creationbegintime      varchar,
    creationendtime        varchar,
    stackstatuserrorcode   varchar,
    errormessageparameters text,
    stackcreatepercent     varchar,
    stackstatus            varchar,
    operatetype            varchar,
    description            text,
    healthystatus          varchar
);

CREATE TABLE IF NOT EXISTS ame.stack_body (
    stackid      varchar PRIMARY KEY,
    templatebody text
);

-- the column order matters: the code inserts "values(?, ?)" without naming the columns
CREATE TABLE IF NOT EXISTS ame.stack_status (
    stackid     varchar PRIMARY KEY,
    stackstatus varchar
);

CREATE TABLE IF NOT EXISTS ame.stack_customer (
    stackid    varchar PRIMARY KEY,
    createtype varchar
);

CREATE TABLE IF NOT EXISTS ame.stack_output (
    stackid     varchar,
    outputkey   varchar,
    outputvalue text,
    description text
);

CREATE TABLE IF NOT EXISTS ame.stack_parameter (
    stackid        varchar,
    parametername  varchar,
    parametervalue text,
    description    text
);

CREATE TABLE IF NOT EXISTS ame.stack_resource_relation (
    stackid      varchar,
    resourceid   varchar,
    resourcetype varchar,
    createorder  integer,
    description  text,
    PRIMARY KEY (stackid, resourceid, resourcetype)
);

CREATE TABLE IF NOT EXISTS ame.instance_user_relation (
    instanceid varchar,
    userid     varchar
);

-- the column order matters: the code inserts "values(?,?,?)" without naming the columns
CREATE TABLE IF NOT EXISTS ame.ame_res_picture (
    resid       varchar,
    restype     varchar,
    picturepath text
);

CREATE TABLE IF NOT EXISTS ame.task (
    id                 bigint PRIMARY KEY,
    requestparams      text,
    stackid            varchar,
    stackname          varchar,
    tasktype           varchar,
    status             varchar,
    instancecreatetime varchar,
    createtime         varchar,
    modifytime         varchar,
    creator            varchar,
    userid             varchar,
    roleid             varchar,
    usertype           varchar,
    templateid         varchar,
    templatebody       text,
    dealcount          integer,
    loginuserid        varchar,
    taskextraopetion   text
);

-- application logs and the objects each log names

CREATE TABLE IF NOT EXISTS ame.app_log (
    applogindex    bigint PRIMARY KEY,
    applicationid  varchar,
    starttime      varchar,
    updatetime     varchar,
    operatorname   varchar,
    operationtype  varchar,
    status         varchar,
    failedreasoncn text,
    failedreasonen text,
    descriptioncn  text,
    descriptionen  text
);

CREATE TABLE IF NOT EXISTS ame.applogobject (
    id          varchar PRIMARY KEY,
    objectid    varchar,
    objectname  varchar,
    objecttype  varchar,
    applogindex bigint
);

-- VM templates, VM instances and what belongs to a template

CREATE TABLE IF NOT EXISTS ame.vmtemplate (
    vmtemplateid           varchar PRIMARY KEY,
    vmtemplaterid          varchar,
    resourcekey            varchar,
    vmtemplatename         varchar,
    vmtemplatebody         text,
    status                 varchar,
    ostype                 varchar,
    osversion              varchar,
    cpu                    integer,
    memory                 varchar,
    description            text,
    statuserrorcode        varchar,
    errormessageparameters text
);

CREATE TABLE IF NOT EXISTS ame.vminstance (
    vmid                   varchar PRIMARY KEY,
    vmrid                  varchar,
    vminstanceid           varchar,
    vmnodeid               varchar,
    resourcekey            varchar,
    vmtemplateid           varchar,
    vmname                 varchar,
    status                 varchar,
    creationbegintime      varchar,
    creationendtime        varchar,
    vmtaskuri              varchar,
    statuserrorcode        varchar,
    errormessageparameters text,
    description            text
);

CREATE TABLE IF NOT EXISTS ame.vmtemplate_software (
    softwareid        varchar,
    vmtemplateid      varchar,
    installcommands   text,
    uninstallcommands text,
    startcommands     text,
    stopcommands      text,
    version           varchar,
    destinationpath   varchar,
    provider          varchar,
    ostype            varchar,
    packageid         varchar
);

CREATE TABLE IF NOT EXISTS ame.nic (
    nicid         bigint GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    vmtemplateid  varchar,
    nicname       varchar,
    portgroupname varchar,
    privateip     varchar,
    mainnicflg    boolean
);

CREATE TABLE IF NOT EXISTS ame.disk (
    diskname     varchar,
    disksize     integer,
    vmtemplateid varchar,
    issimplify   boolean
);

CREATE TABLE IF NOT EXISTS ame.command (
    commandid    integer GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    vmtemplateid varchar,
    commandtype  varchar,
    commandvalue text
);

-- port groups and the VMs bound to load balancer listeners

CREATE TABLE IF NOT EXISTS ame.ame_portgroup (
    portgroupid            varchar PRIMARY KEY,
    portgroupinstanceid    varchar,
    portgroupname          varchar,
    resourcekey            varchar,
    createdtime            varchar,
    status                 varchar,
    description            text,
    statuserrorcode        varchar,
    errormessageparameters text
);

CREATE TABLE IF NOT EXISTS ame.ip_bind_listener (
    vmid       varchar,
    vmip       varchar,
    listenerid varchar,
    lbid       varchar,
    lbname     varchar,
    port       integer,
    protocol   varchar,
    status     varchar,
    errorcode  integer,
    PRIMARY KEY (vmid, vmip, listenerid)
);

-- software packages, their attributes and their installation on VMs

CREATE TABLE IF NOT EXISTS ame.software (
    softwareid     varchar PRIMARY KEY,
    parentid       varchar,
    softwarename   varchar,
    softwaretype   varchar,
    description    text,
    userid         varchar,
    softwareurl    varchar,
    registertime   varchar,
    softwarestatus varchar,
    filestatus     varchar
);

CREATE TABLE IF NOT EXISTS ame.software_attribute (
    id          bigint GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    softwareid  varchar,
    name        varchar,
    value       text,
    description text,
    type        varchar
);

CREATE TABLE IF NOT EXISTS ame.softwareinstallinfo (
    vmrid        varchar,
    softwareid   varchar,
    starttime    bigint,
    status       varchar,
    softwaretype varchar,
    installcmd   text,
    stopcmd      text,
    startcmd     text,
    uninstallcmd text,
    version      varchar,
    path         varchar,
    errorcode    varchar,
    applysystem  varchar,
    PRIMARY KEY (vmrid, softwareid)
);

CREATE TABLE IF NOT EXISTS ame.tbl_install_info (
    nodeid         varchar,
    softwareid     varchar,
    nodename       varchar,
    installedtime  varchar,
    softwarestatus varchar,
    PRIMARY KEY (nodeid, softwareid)
);

CREATE TABLE IF NOT EXISTS ame.tbl_register_info (
    softwareid   varchar PRIMARY KEY,
    softwarepath varchar
);

-- ISO images and the orgs they are published to

CREATE TABLE IF NOT EXISTS ame.iso_repository (
    id          bigint PRIMARY KEY,
    name        varchar,
    filetype    varchar,
    fileostype  varchar,
    version     varchar,
    filesize    bigint,
    filepath    varchar,
    creator     varchar,
    creatorname varchar,
    createtime  varchar,
    updatetime  varchar,
    status      varchar,
    description text
);

CREATE TABLE IF NOT EXISTS ame.org_iso_relation (
    isoid       bigint PRIMARY KEY,
    orgid       bigint,
    publishtype varchar
);

-- the state of the stand-ins of the platform's other servers (stubs/), one JSON document each,
-- so that it outlives a restart of the engine

CREATE TABLE IF NOT EXISTS csm.standin_state (
    name  varchar PRIMARY KEY,
    state text NOT NULL
);

-- user names and (encrypted) passwords of the VMs

CREATE TABLE IF NOT EXISTS csm.machine_account (
    id       varchar PRIMARY KEY,
    username varchar,
    password varchar
);
