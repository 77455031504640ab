/* Jobs widget: the jobs of the server's job manager; running and waiting jobs can be terminated. */
Diag.jobs = {
  running: ['PAUSING', 'STARTED', 'STARTING', 'TERMINATING'],
  waiting: ['PAUSED', 'READY'],
  id: function (j) { return j.id != null ? j.id : j.jobId; }
};

Diag.widgets.jobs = function (el, d, ctx) {
  function show(details) {
    var jobs = details.entries || [], J = Diag.jobs;
    var count = function (states) { return jobs.filter(function (j) { return states.indexOf(j.state) >= 0; }).length; };
    Diag.$(el, '[data-w=running]').textContent = count(J.running);
    Diag.$(el, '[data-w=waiting]').textContent = count(J.waiting);
    var table = Diag.$(el, '[data-w=table]');
    table.innerHTML = '';
    table.appendChild(Diag.table([
      { t: 'jobs.name', f: 'name' },
      { t: 'jobs.state', f: function (j) { return Diag.msg('jobs.state.' + j.state); } },
      { t: 'jobs.progress', f: function (j) { return j.progress + ' %'; } },
      { t: 'jobs.user', f: function (j) { return j.userName || j.userId; } },
      { t: 'jobs.submitted', f: 'submitDate', fmt: 'date' },
      { t: 'jobs.elapsed', f: 'elapsedExecutionTime', fmt: 'duration' },
      { t: 'jobs.memory', f: 'memorySize', fmt: 'bytes' },
      { t: 'jobs.failure', f: 'failureTrace', cls: 'diag-pre diag-clip' },
      { t: 'jobs.action', f: function (j) {
        if (J.running.concat(J.waiting).indexOf(j.state) < 0 || j.state === 'TERMINATING') return '';
        return Diag.el('button', { type: 'button', 'class': 'diag-btn', on: { click: function (e) {
          e.target.disabled = true;
          Diag.call('terminateJob', J.id(j)).then(show).then(function () { ctx.info(Diag.msg('jobs.terminated', j.name)); }).catch(ctx.error);
        } } }, Diag.msg('jobs.terminate'));
      } }
    ], jobs.slice().sort(function (a, b) { return b.submitDate - a.submitDate; }), 'jobs.none'));
  }
  show(d);
  ctx.every(5000, function () { ctx.details().then(show).catch(ctx.error); });
};

Diag.shorts.jobs = function (el, d) { Diag.fill(el, d); };
