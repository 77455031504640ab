/* Benchmark widget: loads the template of each task and runs the task's function from its Run button. */
Diag.widgets.benchmark = function (el, d, ctx) {
  var tasks = Diag.$(el, '[data-w=tasks]'), runs = [];
  (d.taskKeys || []).forEach(function (key) {
    var box = Diag.el('div', { 'class': 'diag-card', 'data-key': key });
    tasks.appendChild(box);
    runs.push(Diag.load(box, Diag.url('getBenchmarkTaskTemplate', { key: key })).then(function () {
      var btn = Diag.$(box, '[data-w=run]'), out = Diag.$(box, '[data-w=out]'), chart = Diag.$(box, '[data-w=chart]');
      var task = Diag.benchmarks[key];
      if (!btn || !task) return null;
      btn.onclick = function () { return Diag.action(btn, out, function () { return task(out, chart); }); };
      return btn;
    }).catch(function (e) { Diag.error(box, e); }));
  });
  var all = Diag.$(el, '[data-w=all]');
  all.onclick = function () {
    Diag.action(all, null, function () {
      return Promise.all(runs).then(function (btns) {
        return btns.reduce(function (p, b) { return b ? p.then(function () { return b.onclick(); }) : p; }, Promise.resolve());
      });
    });
  };
};

